/*
 * Shows a fixed text screen: the about_developer string resource goes into the layout's text view,
 * and the action bar gets the title "About Developer" with an up arrow whose press finishes the
 * activity.
 */
package com.lanvavik.demoAdmin.Activity.About;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;


public class AboutDeveloper extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);
        ((TextView) findViewById(R.id.text)).setText(getString(R.string.about_developer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About Developer");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Reports every menu item as handled, not only the up arrow.
        return true;
    }
}
