/*
 * Opens a MySQL connection over JDBC from Android and stores it in one static field, which each
 * getConnection call overwrites and then returns.
 */
package com.lanvavik.demoAdmin.ServerConnection;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class RegistrationDatabase {

    private static Connection connection = null;
    private static void madeConnection(String host,String db,String user,String pass) throws SQLException
    {

        try
        {
            // Permits all operations on the calling thread so that StrictMode does not stop the
            // blocking JDBC network connect.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String url = "jdbc:mysql://"+host+"/"+db;
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            connection = DriverManager.getConnection(url, user, pass);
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
     * The result may be null or an earlier connection when a failure other than SQLException, such
     * as driver loading, is swallowed.
     */
    public static Connection getConnection(String host,String database,String user,String password) throws SQLException {
        madeConnection(host,database,user,password);
        return connection;
    }
}
