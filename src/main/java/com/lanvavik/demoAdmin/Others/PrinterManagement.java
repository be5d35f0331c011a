/*
 * Edits the network printer settings kept in the app's shared preferences: an IP address, an
 * auto-cut flag and a print count. initView fills the fields from the stored values, using an
 * empty address, auto-cut on and a count of 1 when nothing is stored. One onClick handles all
 * three buttons: test and cut send text to the entered address through WifiPrinterConnection
 * without saving, and save writes all three values and closes the screen.
 */
package com.lanvavik.demoAdmin.Others;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.lanvavik.demoAdmin.WifiPrinterConnection;

public class PrinterManagement extends AppCompatActivity implements View.OnClickListener {

    private EditText mIpAddress;
    private Button mTest;
    private Button mSave;
    private EditText mPrintCount;
    CheckBox mAutoCut;
    Button Cut;

    /**
     * Print count from the last preference read or button press.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_management);

        initView();
        getSupportActionBar().setTitle("Printer Management");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void initView() {
        mIpAddress = findViewById(R.id.ipAddress);
        mTest = findViewById(R.id.test);
        mTest.setOnClickListener(this);

        mSave = findViewById(R.id.save);
        mAutoCut = findViewById(R.id.autoCut);
        mSave.setOnClickListener(this);

        Cut = findViewById(R.id.cut);
        Cut.setOnClickListener(this);
        mPrintCount = findViewById(R.id.printCount);

        // These keys and defaults must match the keys written by the save button in onClick.
        SharedPreferences setting = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        String ipAddress = setting.getString("ip address", "");
        boolean autoCut = setting.getBoolean("autoCut",true);
        count = setting.getInt("count",1);

        mIpAddress.setText(ipAddress);
        mAutoCut.setChecked(autoCut);
        mPrintCount.setText(""+count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:finish();
                break;
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            case R.id.info:
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.printer_management));
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        // The form is read on every click, so the count field is parsed even for test and cut.
        boolean autoCutStat = mAutoCut.isChecked();
        String countText = mPrintCount.getText().toString();
        // An empty count field becomes 1 and is written back, so the user sees the value that gets
        // saved.
        if (countText.equals("")){
            countText = "1";
            mPrintCount.setText(countText);
        }
        count = Integer.parseInt(countText);

        switch (v.getId()) {
            case R.id.test:
                String ipAddress = mIpAddress.getText().toString();
                // The test print sends a short line and follows the auto-cut checkbox.
                WifiPrinterConnection wifiPrinterConnection = new WifiPrinterConnection(ipAddress, "Test Printing\n\n",autoCutStat);
                wifiPrinterConnection.execute();
                break;
            case R.id.save:
                SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ip address", mIpAddress.getText().toString());
                editor.putBoolean("autoCut",autoCutStat);
                editor.putInt("count",count);

                // commit writes the values synchronously, so they are stored before finish closes
                // the screen.
                editor.commit();

                Toast.makeText(this, "Printer Setting Updated", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.cut:
                String ipAddress1 = mIpAddress.getText().toString();
                // The cut button sends only blank lines with auto-cut forced on, whatever the
                // checkbox shows.
                WifiPrinterConnection wifiPrinterConnection1 = new WifiPrinterConnection(ipAddress1, "\n\n",true);
                wifiPrinterConnection1.execute();
        }

    }
}
