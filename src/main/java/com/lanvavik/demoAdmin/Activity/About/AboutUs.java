/*
 * Shows the centre name held in the static Session.CENTERNAME in a text view, titles the action
 * bar "About Us" and closes the screen when the up arrow is pressed.
 */
package com.lanvavik.demoAdmin.Activity.About;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Session.Session;

public class AboutUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text is copied once at creation, so a later change to Session.CENTERNAME is not
        // shown until the activity is created again.
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.text)).setText(Session.CENTERNAME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About Us");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
