/*
 * Runs the main admin screen: a navigation drawer lists feature groups that each open a separate
 * screen, and a bottom bar swaps three dashboard fragments in one container. onCreate reads the
 * "index" extra into pos. It then calls init to bind the drawer header and footer from Session
 * data, and setHeader to build the header list and data map behind the adapter. Last come the
 * listener setups, which need the views and adapter those two calls create. A Handler keeps
 * running a log-sync task until onDestroy, and back presses go through a confirmation dialog whose
 * callbacks this class implements.
 */
package com.lanvavik.demoAdmin.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.About.AboutDeveloper;
import com.lanvavik.demoAdmin.Activity.About.AboutTeacher;
import com.lanvavik.demoAdmin.Activity.About.AboutUs;
import com.lanvavik.demoAdmin.Activity.Attendance.AttendanceRecord;
import com.lanvavik.demoAdmin.Activity.Batch.AddBatch;
import com.lanvavik.demoAdmin.Activity.Batch.UpdateBatch;
import com.lanvavik.demoAdmin.Activity.Class.AddClass;
import com.lanvavik.demoAdmin.Activity.Class.UpdateClass;
import com.lanvavik.demoAdmin.Activity.Payment.Expanses;
import com.lanvavik.demoAdmin.Activity.Payment.StudentFeeHome;
import com.lanvavik.demoAdmin.Activity.Payment.StudentFeeRecordList;
import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentList;
import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentReportList;
import com.lanvavik.demoAdmin.Activity.Reception.AddReception;
import com.lanvavik.demoAdmin.Activity.Reception.UpdateReception;
import com.lanvavik.demoAdmin.Activity.Student.AddStudent;
import com.lanvavik.demoAdmin.Activity.Student.DeletedStudentList;
import com.lanvavik.demoAdmin.Activity.Student.StudentEnquiry;
import com.lanvavik.demoAdmin.Activity.Student.UpdateStudent;
import com.lanvavik.demoAdmin.Activity.Subject.AddSubject;
import com.lanvavik.demoAdmin.Activity.Subject.UpdateSubject;
import com.lanvavik.demoAdmin.Activity.Teacher.AddTeacher;
import com.lanvavik.demoAdmin.Activity.Teacher.PreTeacherInfo;
import com.lanvavik.demoAdmin.Activity.Teacher.UpdateTeacher;
import com.lanvavik.demoAdmin.Adapter.ExpandableAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.Fragment.PaymentReport;
import com.lanvavik.demoAdmin.Fragment.PendingFeeList;
import com.lanvavik.demoAdmin.Fragment.ServerLog;
import com.lanvavik.demoAdmin.Information.InformationScreen;
import com.lanvavik.demoAdmin.LogScreen;
import com.lanvavik.demoAdmin.Models.NavigationItem;
import com.lanvavik.demoAdmin.Others.AddAboutTeacherList;
import com.lanvavik.demoAdmin.Others.CallingScreenSetup.CallingScreen;
import com.lanvavik.demoAdmin.Others.CancleClassRequest;
import com.lanvavik.demoAdmin.Others.CancleClassScreen;
import com.lanvavik.demoAdmin.Others.ManageBanner;
import com.lanvavik.demoAdmin.Others.PrinterManagement;
import com.lanvavik.demoAdmin.Others.ReceiptHeader;
import com.lanvavik.demoAdmin.Others.cancelClassBatch;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Register.RegisterList;
import com.lanvavik.demoAdmin.Reports.Reports;
import com.lanvavik.demoAdmin.Reports.TodayReport;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.lanvavik.demoAdmin.Util.LogFileAutoSync;
import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements both dialog listener interfaces so onBackPressed can pass this activity as the cancel
 * callback and as the confirm callback.
 */
public class HomeScreen extends AppCompatActivity implements CustomConfirmationDialog.OnDialogCancleListener
        , CustomConfirmationDialog.OnDialogConfirmationListener{

    /**
     * Index into the center list built in init, taken from the "index" extra and defaulting to 0;
     * it must be below Session.allCenter's size or the lookup in init throws.
     */
    int pos;
    RelativeLayout parentPanel;
    DrawerLayout drawer;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    CustomConfirmationDialog customConfirmationDialog;
    Toolbar toolbar;
    ImageView userProfilePic;
    TextView mUserName,mUserPhone;
    TextView centerName;
    TextView mMaxSms,mSmsRemaing;
    Spinner centerSpinner;
    BottomNavigationView bottomBar;
    /**
     * Group items in display order; their positions are the groupPosition values decoded in
     * setChildListener.
     */
    ArrayList<NavigationItem> header = new ArrayList<>();
    /**
     * Maps each group title to its child items. Insertion order is kept, so entries follow the
     * header order; a repeated title would replace the earlier group's children.
     */
    LinkedHashMap<String,ArrayList<NavigationItem>> data = new LinkedHashMap<>();
    View previousView;
    Button logout;
    TextView mSetting;
    TextView mReports;
    TextView mAboutUs,mAboutTeacher,mAboutDevelopers;
    TextView mRateUs;

    FrameLayout container;
    ExpandableAdapter adapter;
    ExpandableListView exList;
    ProgressDialog dialog;
    /**
     * These fragments are created once with the activity, so every bottom bar switch reuses the
     * same instance instead of building a new one.
     */
    ServerLog log = new ServerLog();
    TodayReport report = new TodayReport();
    PendingFeeList pendingFeeList;
    PaymentReport fullReport = new PaymentReport();
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Read before init, because init uses pos to pick the center name.
        pos = getIntent().getIntExtra("index",0);
        // A caller can start this screen with the exit flag to close it; finish() only schedules
        // the close, so the setup below still runs in this call.
        if(getIntent().getBooleanExtra("exit",false)){
            finish();
        }
        pendingFeeList = new PendingFeeList();
        // init must come first: it finds every view the later calls touch, and it attaches the
        // header and footer before setHeader installs the adapter.
        init();
        setHeader();
        setGroupListener();
        setChildListener();
        setUpLogoutListner();
        setUpSettingListner();
        setUpAboutUsListner();
        setUpAboutTeacherListner();
        setUpAboutDeveloperListner();
        setUpBottomBarListener();
        setUpReportListener();
        setUpRateUsListener();
        // The toolbar field is only set inside init, so the action bar can be installed only after
        // that call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Today's Report");
        // The today report fragment fills the container when the screen opens, before any bottom
        // bar item is chosen.
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container,report);
        transaction.commit();
        // Runs one log sync at once, then reposts itself every 60000 ms (one minute) until
        // onDestroy removes the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
               LogFileAutoSync async = new LogFileAutoSync(HomeScreen.this);
               async.execute();
               handler.postDelayed(this,60000);
            }
        });
        // Pushes the main content sideways with the drawer instead of letting the drawer cover it.
        // For example, an offset of 0.5 on a 600 px drawer moves parentPanel 300 px.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                parentPanel.setTranslationX(slideOffset * drawerView.getWidth());
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // With a transparent scrim the pushed content is not dimmed while the drawer is open.
        drawer.setScrimColor(Color.TRANSPARENT);
    }

    /**
     * Opens this app's store page. It tries the market scheme first, and falls back to the web URL
     * when no installed app handles that scheme and ActivityNotFoundException is thrown.
     */
    private void setUpRateUsListener() {
        mRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }

    /**
     * Closes the drawer first so it is not left open when the user returns, then opens the reports
     * screen.
     */
    private void setUpReportListener() {
        mReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(HomeScreen.this,Reports.class);
                startActivity(i);
            }
        });
    }

    /**
     * Each recognised item sets the title and replaces the container with one of the three
     * fragment instances held in fields. Returning true always marks the tapped item as selected,
     * even for an id that matches none of the three branches and leaves the container unchanged.
     */
    private void setUpBottomBarListener() {
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawer(Gravity.LEFT);
                int id = item.getItemId();
                // The checks are separate if statements rather than else-if, but item ids are
                // distinct, so at most one branch runs.
                if(id == R.id.report){
                    getSupportActionBar().setTitle("TodayReport");
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container,report);
                    transaction.commit();
                }
                if(id == R.id.pendingFee){
                    getSupportActionBar().setTitle("Pending Fee");
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container,pendingFeeList);
                    transaction.commit();
                }
                if(id == R.id.logs){
                    getSupportActionBar().setTitle("Logs");
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container,log);
                    transaction.commit();
                }
                return true;
            }
        });
    }

    /**
     * Same pattern as the other drawer links: close the drawer, then start the target screen.
     */
    private void setUpAboutDeveloperListner() {
        mAboutDevelopers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(HomeScreen.this, AboutDeveloper.class);
                startActivity(i);
            }
        });
    }

    /**
     * Closes the drawer and opens the teacher about screen.
     */
    private void setUpAboutTeacherListner() {
        mAboutTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(HomeScreen.this, AboutTeacher.class);
                startActivity(i);
            }
        });
    }

    /**
     * Closes the drawer and opens the about screen.
     */
    private void setUpAboutUsListner() {
        mAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(HomeScreen.this, AboutUs.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_screen,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.info){
            HelperFunction.showErrorDialog(this,"Important Information",
                    "Your are using evaluating version. There are some restriction on the usage.\n" +
                            "1. This account is publically accessible.\n" +
                            "2. No text messages will be send or receied.\n" +
                            "3. You can request for personalized demo.\n" +
                            "4. For personalized demo call : 5550100123.\n" +
                            "5. Data can be deleted anytime. so donot add data for use\n" +
                            "6. Feature can be added and modified as per request");
            return true;
        }
        drawer.openDrawer(Gravity.LEFT);
        return true;
    }

    /**
     * Binds every view the rest of the class uses and fills the drawer header from the Session
     * singleton and Session's static fields. It also picks the center by pos, and may redirect to
     * Setting.
     */
    private void init(){
        container = findViewById(R.id.container);
        dialog = new ProgressDialog(this);
        drawer = findViewById(R.id.drawer);
        toolbar = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.bottom_bar);
        parentPanel = findViewById(R.id.parentPanel);
        fragmentManager = getSupportFragmentManager();
        // Header and footer are inflated separately and added to exList here, before setHeader
        // calls setAdapter, and their child views are found through these roots rather than the
        // activity.
        View header = LayoutInflater.from(this).inflate(R.layout.navigation_header,null,false);
        exList = findViewById(R.id.exList);
        exList.addHeaderView(header);
        View footer = LayoutInflater.from(this).inflate(R.layout.navigation_footer,null,false);
        exList.addFooterView(footer);
        userProfilePic = header.findViewById(R.id.profile_image);
        mUserName = header.findViewById(R.id.userName);
        mUserPhone = header.findViewById(R.id.phoneNo);
        logout = header.findViewById(R.id.logout);
        mSetting = header.findViewById(R.id.setting);
        mReports = header.findViewById(R.id.report);
        centerSpinner = header.findViewById(R.id.centerSpinner);
        centerName = header.findViewById(R.id.centerName);
        mMaxSms = header.findViewById(R.id.maxSms);
        mSmsRemaing = header.findViewById(R.id.smsRemaining);
        // The SMS limit and count come from static Session fields and are shown as plain numbers
        // converted to text.
        mMaxSms.setText(""+Session.MAXCOUNT);
        mSmsRemaing.setText(""+Session.SENDCOUNT);
        mAboutUs = footer.findViewById(R.id.aboutUs);
        mAboutTeacher = footer.findViewById(R.id.aboutTeacher);
        mAboutDevelopers = footer.findViewById(R.id.aboutDeveloper);
        mRateUs = footer.findViewById(R.id.rateUs);
        mUserName.setText(Session.getSession().getUserName());
        mUserPhone.setText(Session.getSession().getPhoneNo());
        // The profile image is loaded only for a non-null, non-empty path; otherwise the layout's
        // default image stays.
        if(Session.getSession().getImagePath() != null && !Session.getSession().getImagePath().equals("")){
            Picasso.get().load(Session.getSession().getImagePath()).into(userProfilePic);
        }
        // Names are collected in Session.allCenter order, so a spinner position, pos and a list
        // index all refer to the same center.
        ArrayList<String> centerNames = new ArrayList<>();
        int len = Session.allCenter.size();
        for(int i=0;i<len;i++){
            centerNames.add(Session.allCenter.get(i).getCenterName());
        }
        ArrayAdapter<String> aa = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1
                , centerNames);
        aa.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        centerSpinner.setAdapter(aa);
        // With a single center the spinner is hidden, but centerName below still shows the
        // selected name.
        if(len == 1)
            centerSpinner.setVisibility(View.GONE);
        // For example, pos 2 with three centers selects the third name. An empty allCenter list or
        // a pos at or beyond its size makes get throw IndexOutOfBoundsException.
        centerName.setText(centerNames.get(pos));
        // Stores the chosen name on Session, where other code can read it through CENTERNAME.
        Session.CENTERNAME = centerNames.get(pos);
        // The toggle links the toolbar's drawer icon to the drawer. Registering it as a listener
        // animates the icon while sliding, and syncState matches the icon to the drawer's current
        // state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.app_name,
                R.string.app_name);
        if(drawer != null)
            drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // A login password shorter than 8 characters, for example 6, sends the user to Setting and
        // closes this screen. init still returns normally, so the rest of onCreate runs first.
        if(Session.getSession().getLoginPassword().length()<8){
            Intent in = new Intent(this,Setting.class);
            startActivity(in);
            finish();
        }
    }

    private void setUpSettingListner() {
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(HomeScreen.this,Setting.class);
                startActivity(i);
            }
        });
    }

    /**
     * Logout turns off autologin and blanks the stored phone and password. commit() writes them
     * synchronously before the activity finishes, so the next launch does not log in again with
     * them.
     */
    private void setUpLogoutListner() {
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences(Constants.SHARED_PREFERENCES,MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("autologin",false);
                editor.putString("phone","");
                editor.putString("password","");
                editor.commit();
                finish();
            }
        });
    }

    /**
     * Expansion is toggled by hand so the indicator arrow can rotate: 180 when opened with
     * animation, 0 when collapsed. Returning true stops the list's default toggle from running as
     * well.
     */
    private void setGroupListener() {
        exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, View v, int groupPosition, long id) {
                View indicator = v.findViewById(R.id.indicator);
                if(!parent.isGroupExpanded(groupPosition)){
                    parent.expandGroup(groupPosition,true);
                    indicator.setRotation(180);
                }
                else{
                    parent.collapseGroup(groupPosition);
                    indicator.setRotation(0);
                }
                return true;
            }
        });
    }

    /**
     * The order of header.add fixes the group positions: fee 0, class 1, subject 2, batch 3,
     * teacher 4, student 5, others 6, receptionist 7. The order of each body list fixes the child
     * positions. setChildListener relies on both, so reordering here changes which screen each
     * item opens.
     */
    private void setHeader(){
        NavigationItem feeItem = new NavigationItem("Fee Managment", R.drawable.ic_money_bag);
        NavigationItem classItem = new NavigationItem("Class", R.drawable.ic_class);
        NavigationItem subjectItem = new NavigationItem("Subject", R.drawable.ic_subject);
        NavigationItem batchItem = new NavigationItem("Batch", R.drawable.ic_batch);
        NavigationItem teacherItem = new NavigationItem("Teacher", R.drawable.ic_teacher);
        NavigationItem studentItem = new NavigationItem("Student", R.drawable.ic_student);
        NavigationItem otherItem = new NavigationItem("Others", R.drawable.ic_others);
        NavigationItem recepItem = new NavigationItem("Receptionist",R.drawable.ic_receptionist);
        header.add(feeItem);
        header.add(classItem);
        header.add(subjectItem);
        header.add(batchItem);
        header.add(teacherItem);
        header.add(studentItem);
        header.add(otherItem);
        header.add(recepItem);
        // Each group's children are built in the order they appear under that group; every list
        // below follows the same pattern.
        ArrayList<NavigationItem> classbody = new ArrayList<>();
        NavigationItem classadd = new NavigationItem("Add Class",R.drawable.ic_add);
        NavigationItem classupdate = new NavigationItem("Update Class", R.drawable.ic_update);
        classbody.add(classadd);
        classbody.add(classupdate);
        ArrayList<NavigationItem> subjectbody = new ArrayList<>();
        NavigationItem subadd = new NavigationItem("Add Subject",R.drawable.ic_add);
        NavigationItem subupdate = new NavigationItem("Update Subject", R.drawable.ic_update);
        subjectbody.add(subadd);
        subjectbody.add(subupdate);

        ArrayList<NavigationItem> batchbody = new ArrayList<>();
        NavigationItem batchadd = new NavigationItem("Add Batch",R.drawable.ic_add);
        NavigationItem batchupdate = new NavigationItem("Update Batch", R.drawable.ic_update);
        batchbody.add(batchadd);
        batchbody.add(batchupdate);

        ArrayList<NavigationItem> teacherbody = new ArrayList<>();
        NavigationItem teacheradd = new NavigationItem("Add Teacher",R.drawable.ic_add);
        NavigationItem teacherupdate = new NavigationItem("Update Teacher", R.drawable.ic_update);
        NavigationItem preTeacher = new NavigationItem("Teacher Information",R.drawable.ic_teacher_information);
        teacherbody.add(teacheradd);
        teacherbody.add(teacherupdate);
        teacherbody.add(preTeacher);

        ArrayList<NavigationItem> studentbody = new ArrayList<>();
        NavigationItem studentadd = new NavigationItem("Add Student",R.drawable.ic_add);
        NavigationItem studentupdate = new NavigationItem("Student Details", R.drawable.ic_student_details);
        NavigationItem enquiry = new NavigationItem("Enquiry",R.drawable.ic_enquiry);
        NavigationItem deletedStudent = new NavigationItem("Deleted Student",R.drawable.ic_delete);
        NavigationItem registeredStudent = new NavigationItem("Registered Student",R.drawable.ic_student_details);
        studentbody.add(studentadd);
        studentbody.add(studentupdate);
        studentbody.add(enquiry);
        studentbody.add(deletedStudent);
        studentbody.add(registeredStudent);

        ArrayList<NavigationItem> feebody = new ArrayList<>();
        NavigationItem studentfee = new NavigationItem("Student Fees",R.drawable.ic_student_fee);
        NavigationItem teacherpayment = new NavigationItem("Teacher Payment", R.drawable.ic_teacher_payment);
        NavigationItem expanse = new NavigationItem("Expanse",R.drawable.ic_expanse);
        NavigationItem studentrecord = new NavigationItem("Student Fee Record",R.drawable.ic_payment_record);
        NavigationItem teacherrecord = new NavigationItem("Teacher Payment Record",R.drawable.ic_payment_record);
        feebody.add(studentfee);
        feebody.add(teacherpayment);
        feebody.add(expanse);
        feebody.add(studentrecord);
        feebody.add(teacherrecord);


        ArrayList<NavigationItem> otherbody = new ArrayList<>();
        NavigationItem printer = new NavigationItem("Printer Management",R.drawable.ic_printer);
        NavigationItem info = new NavigationItem("Information",R.drawable.ic_information);
        NavigationItem logs = new NavigationItem("Logs",R.drawable.ic_logs);
        NavigationItem cancleClass = new NavigationItem("Cancel Batch Class",R.drawable.ic_cancel_class);
        NavigationItem cancleAllClass = new NavigationItem("Cancel All Classes",R.drawable.ic_cancel_class);
        NavigationItem receiptHeader = new NavigationItem("Receipt Header",R.drawable.ic_receipt_header);
        NavigationItem addImage = new NavigationItem("Add Image",R.drawable.ic_add_image);
        NavigationItem addAboutTeacher = new NavigationItem("Add About Teacher",R.drawable.ic_add_about_teacher);
        NavigationItem absentStudent = new NavigationItem("Absent Students",R.drawable.ic_student_absent);
        NavigationItem cancleClassRequest = new NavigationItem("Cancel Class Request",R.drawable.ic_cancel_class_request);
        NavigationItem todayAttendance = new NavigationItem("Today's Attendance",R.drawable.ic_attendance);
        // Eleven children are added to the others group (positions 0 to 10), and setChildListener
        // has a branch for each of them.
        otherbody.add(printer);
        otherbody.add(info);
        otherbody.add(logs);
        otherbody.add(cancleClass);
        otherbody.add(cancleAllClass);
        otherbody.add(receiptHeader);
        otherbody.add(addImage);
        otherbody.add(addAboutTeacher);
        otherbody.add(absentStudent);
        otherbody.add(cancleClassRequest);
        otherbody.add(todayAttendance);

        ArrayList<NavigationItem> recepbody = new ArrayList<>();
        NavigationItem recepadd = new NavigationItem("Add Receptionist",R.drawable.ic_add);
        NavigationItem recepupdate = new NavigationItem("Update Receptionist", R.drawable.ic_update);
        recepbody.add(recepadd);
        recepbody.add(recepupdate);

        // Each child list is stored under its group's title, in header order, and the adapter then
        // receives both the header list and the map.
        data.put(header.get(0).getTitle(),feebody);
        data.put(header.get(1).getTitle(),classbody);
        data.put(header.get(2).getTitle(),subjectbody);
        data.put(header.get(3).getTitle(),batchbody);
        data.put(header.get(4).getTitle(),teacherbody);
        data.put(header.get(5).getTitle(),studentbody);
        data.put(header.get(6).getTitle(),otherbody);
        data.put(header.get(7).getTitle(),recepbody);
        adapter = new ExpandableAdapter(this,header,data);
        exList.setAdapter(adapter);
    }

    /**
     * Closes the drawer and collapses the tapped group, then maps the group and child pair to an
     * activity. Group positions are written relative to len, which is 8 here: len-8 is fee (0),
     * len-7 class (1), and so on up to len-1 receptionist (7). Adding a group changes len and
     * shifts every mapping. For example, with 9 groups len-8 would point at position 1.
     */
    private void setChildListener() {
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                drawer.closeDrawer(Gravity.LEFT);
                parent.collapseGroup(groupPosition);
                int len = header.size();
                Intent in=null;
                // len-7 is position 1, the Class group: child 0 adds a class and child 1 updates
                // one.
                if(groupPosition == len-7 && childPosition==0){

                    in = new Intent(HomeScreen.this,AddClass.class);
                }
                if(groupPosition == len-7 && childPosition==1){

                    in = new Intent(HomeScreen.this,UpdateClass.class);

                }
                // len-6 is position 2, the Subject group.
                if(groupPosition == len-6 && childPosition == 0){
                    in = new Intent(HomeScreen.this,AddSubject.class);
                }
                if(groupPosition == len-6 && childPosition == 1){
                    in = new Intent(HomeScreen.this,UpdateSubject.class);
                }
                // len-5 is position 3, the Batch group.
                if(groupPosition == len-5 && childPosition == 0){
                    in = new Intent(HomeScreen.this,AddBatch.class);
                }
                if(groupPosition == len-5 && childPosition == 1){
                    in = new Intent(HomeScreen.this,UpdateBatch.class);
                }
                // len-4 is position 4, the Teacher group, with three children: add, update and
                // teacher information.
                if(groupPosition == len-4 && childPosition == 0){
                    in = new Intent(HomeScreen.this,AddTeacher.class);
                }
                if(groupPosition == len-4 && childPosition == 1){
                    in = new Intent(HomeScreen.this,UpdateTeacher.class);
                }
                if(groupPosition == len-4 && childPosition == 2){
                    in = new Intent(HomeScreen.this,PreTeacherInfo.class);
                }
                // len-3 is position 5, the Student group, with five children ending in the
                // registered list at index 4.
                if(groupPosition == len-3 && childPosition == 0){
                    in = new Intent(HomeScreen.this,AddStudent.class);
                }
                if(groupPosition == len-3 && childPosition == 1){
                    in = new Intent(HomeScreen.this, UpdateStudent.class);
                }
                if(groupPosition == len-3 && childPosition == 2){
                    in = new Intent(HomeScreen.this,StudentEnquiry.class);
                }
                if(groupPosition == len-3 && childPosition == 3){
                    in = new Intent(HomeScreen.this,DeletedStudentList.class);
                }
                if(groupPosition == len-3 && childPosition == 4){
                    in = new Intent(HomeScreen.this,RegisterList.class);
                }
                // len-8 is position 0, the fee group; children 0 to 4 follow the order of feebody
                // in setHeader.
                if(groupPosition == len-8 && childPosition == 0){
                    in = new Intent(HomeScreen.this,StudentFeeHome.class);
                }
                if(groupPosition == len-8 && childPosition == 1){
                    in = new Intent(HomeScreen.this,TeacherPaymentList.class);
                }
                if(groupPosition == len-8 && childPosition == 2){
                    in = new Intent(HomeScreen.this,Expanses.class);
                }
                if(groupPosition == len-8 && childPosition == 3){
                    in = new Intent(HomeScreen.this,StudentFeeRecordList.class);
                }
                if(groupPosition == len-8 && childPosition == 4){
                    in = new Intent(HomeScreen.this,TeacherPaymentReportList.class);
                }
                // len-2 is position 6, the others group. Children 0 to 10 follow otherbody's
                // order, so index 8 ("Absent Students") opens CallingScreen and index 10 opens
                // AttendanceRecord.
                if(groupPosition == len-2 && childPosition == 0){
                    in = new Intent(HomeScreen.this,PrinterManagement.class);
                }
                if(groupPosition == len-2 && childPosition == 1){
                    in = new Intent(HomeScreen.this,InformationScreen.class);
                }
                if(groupPosition == len-2 && childPosition == 2){
                    in = new Intent(HomeScreen.this, LogScreen.class);
                }
                if(groupPosition == len-2 && childPosition == 3){
                    in = new Intent(HomeScreen.this, cancelClassBatch.class);
                }
                if(groupPosition == len-2 && childPosition == 4){
                    in = new Intent(HomeScreen.this, CancleClassScreen.class);
                }
                if(groupPosition == len-2 && childPosition == 5){
                    in = new Intent(HomeScreen.this,ReceiptHeader.class);
                }
                if(groupPosition == len-2 && childPosition == 6){
                    in = new Intent(HomeScreen.this, ManageBanner.class);
                }
                if(groupPosition == len-2 && childPosition == 7){
                    in = new Intent(HomeScreen.this, AddAboutTeacherList.class);
                }
                if(groupPosition == len-2 && childPosition == 8){
                    in = new Intent(HomeScreen.this, CallingScreen.class);
                }
                if(groupPosition == len-2 && childPosition == 9){
                    in = new Intent(HomeScreen.this, CancleClassRequest.class);
                }
                if(groupPosition == len-2 && childPosition == 10){
                    in = new Intent(HomeScreen.this, AttendanceRecord.class);
                }
                // len-1 is position 7, the receptionist group.
                if(groupPosition == len-1 && childPosition == 0){
                    in = new Intent(HomeScreen.this, AddReception.class);
                }
                if(groupPosition == len-1 && childPosition == 1){
                    in = new Intent(HomeScreen.this, UpdateReception.class);
                }
                // Every child built in setHeader matches exactly one branch above, so the intent
                // is set for each item that exists today.
                startActivity(in);
                return true;
            }
        });
    }
    // Clears all tables in a single transaction, rolling back on failure.
    private void deleteDatabase(){
        // The dialog cannot be dismissed by the user, so it stays until the finally block closes
        // it.
        dialog.setCancelable(false);
        dialog.setMessage("Please Wait");
        dialog.setTitle("Deleting");
        dialog.show();
        Connection connection = null;
        try{
            connection = Database.getConnection();
            // Turning off auto-commit makes the deletes below one transaction, so they become
            // visible only at commit.
            connection.setAutoCommit(false);
            Statement statement = connection.createStatement();
            statement.execute("DELETE FROM CLASS");
            statement.execute("delete from SUBJECT");
            statement.execute("delete from BATCH");
            statement.execute("delete from BATCHDAYS");
            statement.execute("DELETE FROM TEACHER");
            statement.execute("DELETE FROM TEACHERLOGIN");
            statement.execute("DELETE FROM TEACHERBATCH");
            statement.execute("DELETE FROM TEACHERLOGIN");
            statement.execute("DELETE FROM TEACHERPAYMENT");
            statement.execute("DELETE FROM STUDENT");
            statement.execute("delete from STUDENTLOGIN");
            statement.execute("delete from STUDENTFEE");
            statement.execute("delete from STUDENTBATCH");
            statement.execute("delete from ATTENDANCE");
            statement.execute("delete from ENQUIRY");
            statement.execute("delete from TESTSCORE");
            statement.execute("delete from TESTSYNOPSIS");
            statement.execute("delete from EXPANSES");
            // Only reached when every delete succeeded; one failing statement jumps to the catch
            // with nothing committed.
            connection.commit();
        }
        catch (SQLException e){
            try{
                // connection stays null when getConnection itself threw, in which case there is
                // nothing to roll back. Any error from rollback is ignored.
                if(connection != null)
                    connection.rollback();
            }
            catch (SQLException ex){}
        }
        finally {
            // Runs on success and on failure alike, so the dialog is always dismissed.
            dialog.dismiss();
        }
    }

    public void click(View view) {

    }

    @Override
    public void onBackPressed() {
        customConfirmationDialog = new CustomConfirmationDialog(this,"Exit App",
                "Do you want to close this connection                  ",
                this,this);
        customConfirmationDialog.show();
    }

    @Override
    public void onDialogCancle() {
        customConfirmationDialog.dismiss();
    }

    @Override
    public void onDialogConfirm() {
        // The dialog is dismissed before finish() so its window is not left attached to an
        // activity that is closing.
        customConfirmationDialog.dismiss();
        finish();
    }
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, which ends the repeating log-sync runnable
        // so it no longer references this activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
