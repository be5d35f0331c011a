/*
 * Defines the SQLite file named "logs" at schema version 2. onCreate builds the logs table and the
 * sms counter table and seeds the counter with one zero row. onUpgrade adds the same sms table and
 * row for installs created at version 1. LocalDatabaseConnection relies on that single sms row
 * existing.
 */
package com.lanvavik.demoAdmin.ServerConnection;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDatabaseHelper extends SQLiteOpenHelper {
    public static String LOCALDATABASE = "logs";
    public LocalDatabaseHelper(Context context) {
        super(context,LOCALDATABASE,null,2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table logs (i integer primary key autoincrement, message varchar(200), timing varchar(20), createdby varchar(10), synced int default 0)");
        db.execSQL("create table sms(count integer)");
        ContentValues cv = new ContentValues();
        cv.put("count",0);
        db.insert("sms",null,cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only newVersion is tested, so this branch runs for any upgrade whose target is version
        // 2.
        if(newVersion == 2){
            db.execSQL("create table sms(count integer)");
            ContentValues cv = new ContentValues();
            cv.put("count",0);
            db.insert("sms",null,cv);
        }
    }
}
