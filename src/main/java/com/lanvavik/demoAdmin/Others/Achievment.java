/*
 * Activity that only inflates the activity_achievment layout in onCreate and adds no further
 * behaviour, state or data loading.
 */
package com.lanvavik.demoAdmin.Others;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvavik.demoAdmin.R;

public class Achievment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievment);
    }
}
