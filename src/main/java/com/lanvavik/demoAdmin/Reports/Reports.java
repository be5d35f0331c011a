/*
 * Hosts the report screens in one activity with a side drawer. A ListView in the drawer holds a
 * profile header built from Session values and eight report entries. Tapping an entry swaps the
 * matching fragment into R.id.container and retitles the toolbar. init builds the views, the
 * header, the menu adapter and every fragment instance, then shows TodayReport. onCreate then
 * wires the toolbar and drawer toggle and installs the click listener, which relies on the list
 * and fragments init has already set. The options menu either ends the activity or shows an
 * information dialog.
 */
package com.lanvavik.demoAdmin.Reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Reports extends AppCompatActivity {
    FragmentManager manager;
    FragmentTransaction transaction;

    /**
     * One instance of each report fragment is created in init and kept for the activity's life, so
     * going back to a report reuses the same fragment object rather than building a new one.
     */
    BatchWiseReport batchWiseReport;
    ClassWiseReport classWiseReport;
    DailyReport dailyReport;
    FullReport fullReport;
    MonthlyReport monthlyReport;
    TeacherWiseReport teacherWiseReport;
    TodayReport todayReport;
    Expanses expanses;


    DrawerLayout drawerLayout;
    Toolbar toolbar;

    ListView listView;
    View headerView;

    ImageView userProfilePic;
    TextView mUserName, mUserPhone, mSetting;
    TextView mTotalMsg, mMsgSend;
    Button logout;
    LinearLayout mSetttingHolde,mReportHolder;

    Spinner centerSpinner;
    TextView centerName;

    /**
     * These are the labels shown in the drawer list. Their order must match the switch in
     * setUpListListner, where the label at index k arrives at click position k+1 because the
     * header takes position 0.
     */
    ArrayList<String> listMenu = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        // init must run before the toggle and listener setup because it assigns drawerLayout,
        // listView and the fragments those steps use.
        init();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Today Report");

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        if (drawerLayout != null)
            drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        setUpListListner();
        // The drawer opens as soon as the screen is created, so the report list is visible first
        // while TodayReport already fills the container.
        drawerLayout.openDrawer(Gravity.LEFT);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item ends this activity and the info item shows the report_screen text in a
        // dialog; in both cases the call still falls through to the superclass.
        if (item.getItemId() == R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.info) {
            HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.report_screen));
        }
        return super.onOptionsItemSelected(item);
    }


    private void setUpListListner() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The drawer closes on every tap, including a tap on the header, before the
                // position is checked.
                drawerLayout.closeDrawer(Gravity.LEFT);
                Fragment fragment = null;
                // position 0 is the navigation header
                switch (i) {
                    // Positions 1 to 8 map to the eight labels in listMenu; for example, tapping
                    // "Monthly Report", the third label, arrives as position 3.
                    case 1:
                        getSupportActionBar().setTitle("Today's Report");
                        fragment = todayReport;
                        break;
                    case 2:
                        getSupportActionBar().setTitle("Daily Report");
                        fragment = dailyReport;
                        break;
                    case 3:
                        getSupportActionBar().setTitle("Monthly Report");
                        fragment = monthlyReport;
                        break;
                    case 4:
                        getSupportActionBar().setTitle("Full Report");
                        fragment = fullReport;
                        break;
                    case 5:
                        getSupportActionBar().setTitle("Class wise Report");
                        fragment = classWiseReport;
                        break;
                    case 6:
                        getSupportActionBar().setTitle("Batch Wise Report");
                        fragment = batchWiseReport;
                        break;
                    case 7:
                        getSupportActionBar().setTitle("Teacher Wise Report");
                        fragment = teacherWiseReport;
                        break;
                    case 8:
                        getSupportActionBar().setTitle("Expanses");
                        fragment = expanses;
                        break;
                    // Position 0 (the header) and any other position return here without touching
                    // the container, so the current fragment and title stay.
                    default:
                        return;
                }
                // replace removes the fragment now in R.id.container and adds the chosen one. The
                // transaction is not added to the back stack, so Back does not step through
                // earlier reports.
                transaction = manager.beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }
        });
    }

    private void init() {
        manager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        listView = (ListView) findViewById(R.id.exList);
        // The header is inflated with no parent and added to the list, so it becomes row 0 and
        // shifts every menu row down by one.
        headerView = LayoutInflater.from(this).inflate(R.layout.navigation_header, null);
        listView.addHeaderView(headerView);
        userProfilePic = (ImageView) headerView.findViewById(R.id.profile_image);
        mUserName = (TextView) headerView.findViewById(R.id.userName);
        mUserPhone = (TextView) headerView.findViewById(R.id.phoneNo);
        logout = (Button) headerView.findViewById(R.id.logout);
        mSetting = (TextView) headerView.findViewById(R.id.setting);
        centerSpinner = (Spinner) headerView.findViewById(R.id.centerSpinner);
        centerName = (TextView) headerView.findViewById(R.id.centerName);
        mSetttingHolde = (LinearLayout) headerView.findViewById(R.id.settingHolder);
        mReportHolder = (LinearLayout)headerView.findViewById(R.id.reportHolder);
        mMsgSend = (TextView) headerView.findViewById(R.id.smsRemaining);
        mTotalMsg = (TextView) headerView.findViewById(R.id.maxSms);
        // The Session counters are written once here and are not refreshed elsewhere in this
        // class; + "" turns the numbers into text.
        mMsgSend.setText(Session.SENDCOUNT + "");
        mTotalMsg.setText(Session.MAXCOUNT + "");
        // The logout button and the setting and report holders are hidden on this screen, leaving
        // the profile, the centre name and the message counters.
        logout.setVisibility(View.GONE);
        mSetttingHolde.setVisibility(View.GONE);
        mReportHolder.setVisibility(View.GONE);

        listMenu.add("Today's Report");
        listMenu.add("Daily Report");
        listMenu.add("Monthly Report");
        listMenu.add("Full Report");
        listMenu.add("Class Wise Report");
        listMenu.add("Batch Wise Report");
        listMenu.add("Teacher Wise Report");
        listMenu.add("Expanses");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listMenu);
        listView.setAdapter(adapter);

        // The profile fields come from the current Session and are read once, when the activity is
        // built.
        mUserName.setText(Session.getSession().getUserName());
        mUserPhone.setText(Session.getSession().getPhoneNo());
        centerName.setText(Session.CENTERNAME);
        // Picasso loads the picture only when a non-empty path is stored; otherwise the ImageView
        // keeps whatever the layout gives it.
        if (Session.getSession().getImagePath() != null && !Session.getSession().getImagePath().equals(""))
            Picasso.get().load(Session.getSession().getImagePath()).into(userProfilePic);

        batchWiseReport = new BatchWiseReport();
        classWiseReport = new ClassWiseReport();
        dailyReport = new DailyReport();
        fullReport = new FullReport();
        monthlyReport = new MonthlyReport();
        teacherWiseReport = new TeacherWiseReport();
        todayReport = new TodayReport();
        expanses = new Expanses();

        // Today's report is committed into the container at startup, so the screen shows data
        // before any drawer item is tapped.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.container, todayReport);
        transaction.commit();
    }
}
