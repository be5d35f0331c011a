/*
 * Shows the log entries stored on the device in a plain list and offers menu actions to go home,
 * go back or read an information text. The entries are loaded once in onCreate through
 * LocalDatabaseConnection, and each one is shown as its toString() text.
 */
package com.lanvavik.demoAdmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Models.AutoSyncModel;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.util.ArrayList;

public class LogScreen extends AppCompatActivity {
    ListView listView;
    ArrayList<AutoSyncModel> allLogs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_screen);
        listView = (ListView)findViewById(R.id.list);
        // The list is loaded only here, so entries added while the screen is open do not appear
        // until it is opened again.
        allLogs = LocalDatabaseConnection.FetchAllLog(this);
        ArrayAdapter<AutoSyncModel> adapter = new ArrayAdapter<AutoSyncModel>(LogScreen.this,android.R.layout.simple_list_item_1,allLogs);
        listView.setAdapter(adapter);


        getSupportActionBar().setTitle("Local Log Screen");
        // Turns on the up arrow, which arrives as android.R.id.home and is handled by just
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {


            // The menu's own home item starts HomeScreen in a cleared task, unlike the up arrow,
            // which only returns to the previous screen.
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.info:
                HelperFunction.showErrorDialog(this,"Information",getString(R.string.logs_screen));
                return true;




            // Returning true marks every other item as handled, so it is not passed to the
            // superclass.
            default:
                return true;
        }

    }

}
