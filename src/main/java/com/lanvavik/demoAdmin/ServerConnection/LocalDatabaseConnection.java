/*
 * Reads and writes the on-device SQLite store set up by LocalDatabaseHelper. The store has a logs
 * table of timestamped messages with a synced flag and a one-row sms table holding a running
 * counter. InsertLog adds unsynced rows, and FetchLog returns unsynced rows and then flags every
 * row as synced. restore clears the flag so the whole history is offered again. Each method opens
 * its own helper and database handle from the passed Context.
 */
package com.lanvavik.demoAdmin.ServerConnection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvavik.demoAdmin.Models.AutoSyncModel;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.util.ArrayList;

public class LocalDatabaseConnection {
    LocalDatabaseHelper helper;

    /**
     * The timing value joins the date and time with two spaces, and createdby is the shared
     * session's phone number; synced starts at 0 so the next FetchLog picks the row up.
     */
    public static void InsertLog(Context mContext,String log){
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message",log);
        cv.put("timing", HelperFunction.getCurrentDate()+"  "+ HelperFunction.getCurrentTime());
        cv.put("createdby", Session.getSession().getPhoneNo());
        cv.put("synced",0);
        db.insert("logs",null,cv);
        db.close();
    }

    /**
     * Returns rows not yet synced, newest first by the autoincrement key i; LogFileAutoSync calls
     * it before uploading.
     */
    public static ArrayList<AutoSyncModel> FetchLog(Context mContext){
        ArrayList<AutoSyncModel> autoSyncModel = new ArrayList<>();
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getReadableDatabase();
        String query = "select message,timing,createdby from logs where synced  = 0 order by i desc";
        Cursor cs = db.rawQuery(query,null);
        while (cs.moveToNext()){
            autoSyncModel.add(new AutoSyncModel(cs.getString(0),cs.getString(1),cs.getString(2)));
        }
        // The update goes through rawQuery, which only runs the statement once the cursor is
        // stepped, so the moveToNext below is what applies it.
        String q1 = "update logs set synced = 1";

        Cursor cs2 = db.rawQuery(q1,null);
        cs2.moveToNext();
        cs2.close();
        return  autoSyncModel;
    }
    /**
     * Reads every row regardless of the synced flag, newest first, leaving createdby empty, and
     * then flags all rows as synced the same way FetchLog does.
     */
    public static ArrayList<AutoSyncModel> FetchAllLog(Context mContext){
        ArrayList<AutoSyncModel> autoSyncModel = new ArrayList<>();
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getReadableDatabase();
        String query = "select message,timing from logs order by i desc";
        Cursor cs = db.rawQuery(query,null);
        while (cs.moveToNext()){
            autoSyncModel.add(new AutoSyncModel(cs.getString(0),cs.getString(1),""));
        }
        String q1 = "update logs set synced = 1";

        Cursor cs2 = db.rawQuery(q1,null);
        cs2.moveToNext();
        cs2.close();
        return  autoSyncModel;
    }
    /**
     * Resets synced to 0 on every log row, so the next FetchLog returns the full history.
     */
    public static void restore(Context mContext){
        ArrayList<AutoSyncModel> autoSyncModel = new ArrayList<>();
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getWritableDatabase();
        String query = "update logs set synced = 0";
        Cursor cs = db.rawQuery(query,null);
        cs.moveToNext();
        cs.close();
    }
    public static void UpdateSmsCount(Context mContext,int count){
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getWritableDatabase();
        // count is an int, so concatenating it always yields a numeric increment; for example,
        // count 3 turns a stored 10 into 13.
        String query = "update sms set count = count + "+count;
        Cursor cs = db.rawQuery(query,null);
        cs.moveToFirst();
        cs.close();
    }
    public static int getSmsCount(Context mContext){
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getReadableDatabase();
        String query = "select count from sms";
        Cursor cs = db.rawQuery(query,null);
        // Reads the single counter row, or returns 0 if the sms table has no row.
        if(cs.moveToFirst()){
            return cs.getInt(0);
        }
        return 0;
    }
    public static void ResetSmsCount(Context mContext){
        SQLiteDatabase db = new LocalDatabaseHelper(mContext).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("count",0);
        db.update("sms",cv,null,null);
        db.close();
    }

}
