/*
 * Opens a JDBC MySQL connection to the fixed demo_login database on the DatabaseCredentials host,
 * recreating it on every getConnection call. Every exception, including SQLException, is caught
 * inside madeConnection. A failed connect therefore shows up only as the previously held
 * connection, which is null if none ever succeeded.
 */
package com.lanvavik.demoAdmin.ServerConnection;

import android.os.StrictMode;

import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class LoginDatabase {

    private static Connection connection = null;
    public static String loginTable = "";
    private static void madeConnection()
    {

        try
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String host = "jdbc:mysql://"+ DatabaseCredentials.getHost()+"/demo_login";
            String uName =  DatabaseCredentials.getUser();
            String uPass = DatabaseCredentials.getPass();
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            connection = DriverManager.getConnection(host, DatabaseCredentials.getUser(), DatabaseCredentials.getPass());
        }
        catch(Exception ex)
        {
        }
    }

    public static Connection getConnection() throws SQLException {
        madeConnection();
        return connection;
    }
}
