/*
 * Hosts the attendance screen for the batch passed in the intent extra "batch". It shows the list
 * fragment first and swaps in the detail fragment when an entry is clicked. The click listener is
 * bound before the list fragment is committed. Each click passes the batch and the clicked
 * attendance number to the single detail instance as arguments. The detail replace is added to the
 * back stack, so back returns to the list.
 */
package com.lanvavik.demoAdmin.Activity.Attendance;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanvavik.demoAdmin.Models.BatchListModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.HelperFunction;

public class AttendanceRecord extends AppCompatActivity {
    FragmentManager manager;
    FragmentTransaction transaction;
    AttendanceRecordList list;
    AttendanceRecordDetail detail;
    BatchListModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_record);
        // Read as a Serializable extra; the same object is forwarded to both fragments under the
        // same "batch" key.
        model=(BatchListModel)getIntent().getSerializableExtra("batch");
        getSupportActionBar().setTitle("Attendance Record");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list=new AttendanceRecordList();
        detail=new AttendanceRecordDetail();
        bindListListener();
        manager=getSupportFragmentManager();
        Bundle bundle=new Bundle();
        bundle.putSerializable("batch",model);
        list.setArguments(bundle);
        transaction=manager.beginTransaction();
        transaction.replace(R.id.container,list);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id=item.getItemId();
        if(id==android.R.id.home){
            finish();
        }
        else if(id==R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getString(R.string.today_attendance));
        }
        return true;
    }

    private void bindListListener() {
        list.bindAttendanceListener(new AttendanceRecordList.AttendanceClick() {
            @Override
            public void onAttendanceClick(int no) {
                transaction=manager.beginTransaction();
                Bundle bundle=new Bundle();
                bundle.putSerializable("batch",model);
                bundle.putInt("index",no);
                // The same detail fragment is reused on every click, so its arguments are replaced
                // each time and it reads the new "index" when its view is created again.
                detail.setArguments(bundle);
                transaction.replace(R.id.container,detail);
                transaction.addToBackStack("");
                transaction.commit();
            }
        });
    }
}
