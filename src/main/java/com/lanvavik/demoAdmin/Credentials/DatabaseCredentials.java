/*
 * Holds database connection settings in one private static instance that is reached only through
 * static methods, so every caller shares the same values. Each getter returns null until
 * setDatabaseCredentials, or setDatabase for the name alone, has filled its field.
 */
package com.lanvavik.demoAdmin.Credentials;

public class DatabaseCredentials {
    private static DatabaseCredentials d=new DatabaseCredentials();
    String database,host,user,pass,loginDatabase;
    public static void setDatabaseCredentials(String database1,String host1,String user1,String pass1){
        d.database=database1;
        d.host=host1;
        d.user=user1;
        d.pass=pass1;
    }

    public static String getDatabase() {
        return d.database;
    }

    public static String getHost() {
        return d.host;
    }

    public static String getUser() {
        return d.user;
    }

    public static String getPass() {
        return d.pass;
    }

    /**
     * Changes only the database name and leaves host, user and password as they were.
     */
    public static void setDatabase(String database) {
        d.database = database;
    }
}
