/*
 * Copies locally stored log rows to the server's logs table as an AsyncTask. onPreExecute reads
 * the unsynced rows through FetchLog on the calling thread, which also flags them as synced
 * locally. doInBackground then adds one insert per row to a batch on a Database connection and
 * executes the batch once. If a SQLException occurs, the rows stay flagged as synced locally;
 * restore clears the flags so they are offered again.
 */
package com.lanvavik.demoAdmin.Util;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvavik.demoAdmin.Models.AutoSyncModel;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class LogFileAutoSync extends AsyncTask<Void,Void,Void> {
    Context mContext;
    public LogFileAutoSync(Context mContext) {
        this.mContext = mContext;
    }
    ArrayList<AutoSyncModel> allAutoSync;


    @Override
    protected void onPreExecute() {
        allAutoSync   = LocalDatabaseConnection.FetchLog(mContext);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            PreparedStatement st = Database.getConnection().prepareStatement("insert into logs(message,timing,createdby) values (?,?,?)");

            for(int i=0,s=allAutoSync.size();i<s;i++){
                AutoSyncModel model = allAutoSync.get(i);
                st.setString(1, model.getMessage());
                st.setString(2, model.getTiming());
                st.setString(3, model.getCreatedby());
                st.addBatch();
            }
            int res[] = st.executeBatch();
        }catch (SQLException ex){
        }
        return null;
    }
}
