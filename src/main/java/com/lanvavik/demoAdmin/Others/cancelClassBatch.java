/*
 * Walks the user from a class list to that class's subjects and then to its batches. It swaps
 * ClassInfo, SubjectInfo and BatchInfo fragments in one container and implements their click
 * callbacks. Picking a batch opens CancelClassBatchScreen with that batch's code. screenIndex
 * records how deep the user has gone and decides whether the up arrow closes the activity or only
 * pops a fragment.
 */
package com.lanvavik.demoAdmin.Others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanvavik.demoAdmin.Information.BatchInfo;
import com.lanvavik.demoAdmin.Information.ClassInfo;
import com.lanvavik.demoAdmin.Information.StudentDetail;
import com.lanvavik.demoAdmin.Information.StudentInfo;
import com.lanvavik.demoAdmin.Information.SubjectInfo;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.HelperFunction;

public class cancelClassBatch extends AppCompatActivity implements ClassInfo.ClassClick,BatchInfo.BatchClick,SubjectInfo.SubjectClick {


    ClassInfo classInfo;
    BatchInfo batchInfo;
    SubjectInfo subjectInfo;
    StudentInfo studentInfo;
    StudentDetail studentDetail;

    FragmentTransaction fragmentTransaction;
    FragmentManager manager;

    /**
     * Stays 0 while only the class list has been shown; the class and subject clicks set it to 1
     * and 2. Going back never lowers it, so after any class click the up arrow only pops the back
     * stack.
     */
    int screenIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_screen);


        classInfo=new ClassInfo();
        batchInfo=new BatchInfo();
        subjectInfo=new SubjectInfo();
        studentInfo=new StudentInfo();
        studentDetail=new StudentDetail();

        manager=getSupportFragmentManager();
        fragmentTransaction=manager.beginTransaction();
        // The first fragment is not added to the back stack, so popping from the subject list
        // returns to it.
        fragmentTransaction.replace(R.id.container,classInfo);
        fragmentTransaction.commit();

        classInfo.bindClassClickListener(this);
        batchInfo.bindBatchClickListener(this);
        subjectInfo.bindSubjectClickListener(this);
        getSupportActionBar().setTitle("All Class");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // popBackStack is called before the screenIndex check, so at the class list it has nothing
        // to pop and the activity finishes. The menu's own home item only finishes this activity;
        // it does not start HomeScreen.
        switch (item.getItemId()) {
            case android.R.id.home: {
                manager.popBackStack();
                if (screenIndex==0){
                    finish();
                }
                break;
            }
            case R.id.home:{
                finish();
                break;
            }
            case R.id.info:{
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.cancel_batch_class));
               break;
            }
        }
        return true;
    }

    @Override
    public void BatchClick(BatchModel batchModel) {
        Intent intent=new Intent(this,CancelClassBatchScreen.class);
        // The code travels under the key "batch code", with a space, and the receiving screen has
        // to read exactly that key.
        intent.putExtra("batch code",batchModel.getBatchCode());
        startActivity(intent);


    }

    @Override
    public void onClassClick(ClassModel classModel) {
        screenIndex=1;
        fragmentTransaction=manager.beginTransaction();
        Bundle bundle=new Bundle();
        bundle.putSerializable("class model",classModel);
        // The same SubjectInfo instance is reused on every class click, so its arguments are
        // replaced with the newly chosen class each time.
        subjectInfo.setArguments(bundle);
        fragmentTransaction.replace(R.id.container,subjectInfo);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();

    }

    @Override
    public void SubjectClick(SubjectModel subjectModel) {
        screenIndex=2;
        fragmentTransaction=manager.beginTransaction();
        Bundle bundle=new Bundle();
        bundle.putSerializable("subject model",subjectModel);
        batchInfo.setArguments(bundle);
        fragmentTransaction.replace(R.id.container,batchInfo);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();

    }
}
