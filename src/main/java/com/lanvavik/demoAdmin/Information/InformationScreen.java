/*
 * Hosts a drill-down browser in one container: classes, then a class's subjects, then a subject's
 * batches, then a batch's students, then one student's detail. Every fragment is created once in
 * onCreate and reused. Each click callback passes the chosen model to the next fragment through
 * its arguments and replaces the container, adding the step to the back stack so Back returns one
 * level. The action bar title is set for each screen opened.
 */
package com.lanvavik.demoAdmin.Information;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.HelperFunction;

public class InformationScreen extends AppCompatActivity implements ClassInfo.ClassClick,BatchInfo.BatchClick,SubjectInfo.SubjectClick,StudentInfo.StudentClick{

    ClassInfo classInfo;
    BatchInfo batchInfo;
    SubjectInfo subjectInfo;
    StudentInfo studentInfo;
    StudentDetail studentDetail;

    FragmentManager manager;
    FragmentTransaction fragmentTransaction;
    /**
     * Set to the level each click opens: 1 subjects, 2 batches, 3 students, 4 student detail; 0 is
     * the class list.
     */
    int screenIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_screen);

        // One instance of each screen lives for the whole activity, so the listeners bound below
        // stay attached across back-stack changes.
        classInfo = new ClassInfo();
        batchInfo = new BatchInfo();
        subjectInfo = new SubjectInfo();
        studentInfo = new StudentInfo();
        studentDetail = new StudentDetail();

        manager = getSupportFragmentManager();
        fragmentTransaction = manager.beginTransaction();
        // The class list is the root and is not added to the back stack, so popping every entry
        // shows it again.
        fragmentTransaction.replace(R.id.container,classInfo);
        fragmentTransaction.commit();

        // Binding after commit still works because the commit runs asynchronously and the fragment
        // reads its listener only on later taps.
        classInfo.bindClassClickListener(this);
        batchInfo.bindBatchClickListener(this);
        subjectInfo.bindSubjectClickListener(this);
        studentInfo.bindStudentClickListener(this);

        getSupportActionBar().setTitle( "All Classes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the home and info items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action bar Up arrow enabled in onCreate; R.id.home is a
        // separate item from the app's own menu.
        if(id == android.R.id.home){
            manager.popBackStack();
            // Up finishes the activity only while the back stack is empty, i.e. the class list
            // is shown, however the user came back to it. The pop above is not done yet here.
            if(manager.getBackStackEntryCount() == 0) finish();
        }else if(id == R.id.home){
            // The menu's home item closes the activity at once from any depth.
            finish();
        }else if(id == R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getString(R.string.Information_screen));
        }
        // Returning true consumes every item, including ones no branch matches.
        return true;
    }

    @Override
    public void BatchClick(BatchModel batchModel) {
        getSupportActionBar().setTitle("Batch Students");
        screenIndex = 3;
        fragmentTransaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        // Each screen gets its model under its own key: "batch" here, with "class model", "subject
        // model" and "student" in the other callbacks.
        bundle.putSerializable("batch",batchModel);
        studentInfo.setArguments(bundle);
        fragmentTransaction.replace(R.id.container,studentInfo);
        // Adding to the back stack lets Back or Up return to the batch list.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    @Override
    public void onClassClick(ClassModel classModel) {
        getSupportActionBar().setTitle("Subjects");
        screenIndex = 1;
        fragmentTransaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        // The receiving fragment reads its model back from the arguments under this key.
        bundle.putSerializable("class model",classModel);
        subjectInfo.setArguments(bundle);
        fragmentTransaction.replace(R.id.container,subjectInfo);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    @Override
    public void StudentClick(StudentModel studentModel) {
        getSupportActionBar().setTitle("Student");
        screenIndex = 4;
        fragmentTransaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("student",studentModel);
        studentDetail.setArguments(bundle);
        fragmentTransaction.replace(R.id.container,studentDetail);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    @Override
    public void SubjectClick(SubjectModel subjectModel) {
        getSupportActionBar().setTitle("Batches");
        screenIndex = 2;
        fragmentTransaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        // BatchInfo reads this key in onCreateView, so the two must match.
        bundle.putSerializable("subject model",subjectModel);
        batchInfo.setArguments(bundle);
        fragmentTransaction.replace(R.id.container,batchInfo);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }
}
