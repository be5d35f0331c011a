/*
 * Opens a MySQL connection over JDBC to the host and database given by DatabaseCredentials and
 * hands it out through getConnection. Each getConnection call runs madeConnection again and
 * replaces the static connection field, so every caller gets a newly opened connection rather than
 * a cached one.
 */
package com.lanvavik.demoAdmin.ServerConnection;

import android.os.StrictMode;

import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database {

    private static Connection connection = null;
    private static void madeConnection() throws SQLException
    {

        try
        {
            // Allowing everything in StrictMode keeps the blocking network connect below from
            // raising a network-on-main-thread violation when this runs on the UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String host = "jdbc:mysql://"+DatabaseCredentials.getHost()+"/"+DatabaseCredentials.getDatabase();
            String uName =  DatabaseCredentials.getUser();
            String uPass = DatabaseCredentials.getPass();
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            connection = DriverManager.getConnection(host, DatabaseCredentials.getUser(), DatabaseCredentials.getPass());
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * A SQLException from connecting reaches the caller; any other failure ends inside
     * madeConnection, and the previously held connection is returned, which is null if no connect
     * has succeeded.
     */
    public static Connection getConnection() throws SQLException {
        madeConnection();
        return connection;
    }
}
