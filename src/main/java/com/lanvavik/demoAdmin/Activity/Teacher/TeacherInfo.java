/*
 * Shows one teacher's batches, grouped by class, for the code and name passed in by
 * PreTeacherInfo's intent extras. onCreate reads the extras, then starts LoadTeacherDetails, which
 * fills allBatches from the database behind a non-cancelable progress dialog. On the UI thread,
 * mapData turns allBatches into allTeacherBatches: a flat list with a class header before each
 * group, each header carrying that class's student total. A new TeacherInfoAdapter then displays
 * this list.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.TeacherInfoAdapter;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TeacherInfo extends AppCompatActivity {

    /**
     * Bound into the batch query, so it must be set before LoadTeacherDetails runs.
     */
    String teacherCode = "";
    TextView teacherName;
    ListView list;
    ProgressDialog dialog;
    /**
     * One entry per batch row, in the query's description order, filled by the background task.
     */
    ArrayList<TeacherInfoChild> allBatches = new ArrayList<>();
    /**
     * The flattened header-and-batch list the adapter shows, rebuilt by mapData.
     */
    ArrayList<TeacherInfoParent> allTeacherBatches = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_info);
        getSupportActionBar().setTitle("Teacher Information");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        // The extras are read before execute below, since doInBackground binds teacherCode.
        teacherCode = getIntent().getStringExtra("teacher code");
        String teacherNamee = getIntent().getStringExtra("teacher");
        teacherName.setText(teacherNamee);
        new LoadTeacherDetails().execute();
    }

    private void init() {
        dialog = new ProgressDialog(this);
        list = findViewById(R.id.list);
        teacherName = findViewById(R.id.teacherName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Restarts HomeScreen in a new task, clearing the activities above it, instead of just
            // closing this screen.
            case R.id.home:
                Intent mStartActivity = new Intent(TeacherInfo.this, HomeScreen.class);
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
                finish();
                return true;
            case R.id.info:
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.teacher_info_screen));
                break;
        }
        return true;
    }

    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(TeacherInfo.this,"Error",error);
                return;
            }

            // With no batches, no adapter is set, so the screen shows only the teacher's name.
            if(allBatches.size() == 0){
                return;
            }

            // Runs on the UI thread, where setting the list adapter is allowed.
            mapData();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Counts non-deleted student rows per batch of this teacher. STUDENTBATCH is
                // inner-joined, so a batch with no such rows does not appear. Ordering by
                // description keeps batches of one class next to each other, which mapData relies
                // on.
                String query = "select tb.batchCode ,b.batchDescription, count(s.studentCode)  from TEACHERBATCH tb,BATCH b,STUDENTBATCH s" +
                        " where tb.batchCode = b.batchCode and tb.batchCode = s.batchCode and tb.teacherCode = ? and tb.deleted = 0 and s.deleted = 0 group by tb.batchCode order by  b.batchDescription";
                PreparedStatement preparedStatement = Database.getConnection().prepareStatement(query);
                preparedStatement.setString(1,teacherCode);
                ResultSet rs = preparedStatement.executeQuery();
                while (rs.next()){
                    String batchCode = rs.getString(1);
                    String batchDescription = rs.getString(2);
                    int studentCount = rs.getInt(3);
                    // Batch description has the form "class-subject-description"
                    StringTokenizer stringTokenizer = new StringTokenizer(batchDescription,"-");
                    // "10-Maths-Evening" gives cls "10", subject "Maths" and batchDes "Evening".
                    // At least three parts are needed. Consecutive dashes count as one separator,
                    // and parts after the third are dropped.
                    String cls = stringTokenizer.nextToken();
                    String subject = stringTokenizer.nextToken();
                    String batchDes = stringTokenizer.nextToken();
                    TeacherInfoChild teacherInfoChild = new TeacherInfoChild();
                    teacherInfoChild.setBatchDescription(batchDes);
                    teacherInfoChild.setCls(cls);
                    teacherInfoChild.setSubject(subject);
                    teacherInfoChild.setBatchCode(batchCode);
                    teacherInfoChild.setStudentCount(studentCount);
                    allBatches.add(teacherInfoChild);
                }
            } catch (SQLException e) {
                // Shown as the error dialog's message in onPostExecute.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    // Groups batches by class, putting a header with the class's total student count before each group
    private void mapData() {
        allTeacherBatches.clear();
        int size = allBatches.size();
        // The header of the class currently being filled. Its count is set only once the class
        // ends.
        TeacherInfoHeader parentData = null;
        String cls = "";
        int child = 1;
        int studentCount = 0;
        // Example: batches of class 10 with 5 and 7 students and one of class 11 with 3 give:
        // header 10 (12), batch 1, batch 2, header 11 (3), batch 1.
        for(int i = 0 ; i < size ;i++){
            TeacherInfoChild childData = allBatches.get(i);
            // cls starts as "", which no StringTokenizer token equals, so the first batch always
            // opens a header.
            if(!cls.equals(childData.getCls())){
                if(parentData != null) {
                    // Closes the previous class's header with its total and restarts the sum.
                    parentData.setStudentCount(studentCount);
                    studentCount = 0;
                }
                cls = childData.getCls();
                parentData = new TeacherInfoHeader();
                parentData.setClassName(cls);
                allTeacherBatches.add(parentData);
                // Batch numbering restarts at 1 in each class.
                child = 1;
            }
            studentCount+=childData.getStudentCount();
            childData.setNo(child);
            allTeacherBatches.add(childData);
            child++;
        }
        // The last class has no following class to close it, so its total is set here.
        if(parentData != null)
            parentData.setStudentCount(studentCount);
        final TeacherInfoAdapter teacherInfoAdapter = new TeacherInfoAdapter(this,allTeacherBatches);
        list.setAdapter(teacherInfoAdapter);
    }
}
