/*
 * Shows one student's profile and the subjects they are enrolled in, using the StudentModel passed
 * in the fragment arguments under "student". onCreateView looks up the views and then queues two
 * background queries: one fills studentModel from STUDENT, the other fills allBatch from
 * STUDENTBATCH joined to BATCH and SUBJECT. Each task's onPostExecute copies its results onto the
 * views on the main thread, or shows an error dialog with the stored message. Both tasks share the
 * single progress dialog created in init.
 */
package com.lanvavik.demoAdmin.Information;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Adapter.StudentBatchAdapter;
import com.lanvavik.demoAdmin.Models.StudentBatchModel;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StudentDetail extends Fragment {


    View view;
    ListView listView;
    /**
     * Only its student code is used, as the key for both queries.
     */
    StudentModel receivedStudentModel;

    /**
     * Filled by LoadStudent on the background thread and read by its onPostExecute, so the header
     * shows values fresh from STUDENT rather than those in receivedStudentModel.
     */
    StudentModel studentModel = new StudentModel();
    /**
     * Cleared and refilled by LoadStudentBatch, then handed to StudentBatchAdapter as the list's
     * data.
     */
    ArrayList<StudentBatchModel> allBatch = new ArrayList<>();

    ImageView mStudentImage;
    TextView mStudentName, mFatherName, mStudentphone, mFatherPhone;
    ProgressDialog dialog;

    public StudentDetail() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_student_detail, container, false);
        listView = view.findViewById(R.id.list);
        // The caller must have put a Serializable StudentModel under the "student" key before the
        // fragment is shown.
        receivedStudentModel = (StudentModel) getArguments().getSerializable("student");
        // init must run before the tasks start, because their onPreExecute uses dialog and their
        // onPostExecute writes to the views it looks up.
        init();
        // Under AsyncTask's default serial executor the two tasks run one after the other on a
        // background thread, student details first.
        new LoadStudent().execute();
        new LoadStudentBatch().execute();
        return view;
    }

    private void init() {
        mStudentImage = view.findViewById(R.id.studentImage);
        mStudentName = view.findViewById(R.id.studentName);
        mFatherName = view.findViewById(R.id.fatherName);
        mStudentphone = view.findViewById(R.id.phoneNo);
        mFatherPhone = view.findViewById(R.id.fatherPhoneNo);
        // One dialog serves both tasks; each sets its own message before showing it and dismisses
        // it when it finishes.
        dialog = new ProgressDialog(getContext());
    }

    private class LoadStudentBatch extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // On an SQLException the stored message becomes the dialog text and the list keeps
            // whatever adapter it had.
            if (!aBoolean) {
                HelperFunction.showErrorDialog(getContext(), "Error", error);
                return;
            }
            // The fragment may be detached by the time the query returns, in which case
            // getContext() is null and no adapter is built.
            if (getContext() != null) {
                StudentBatchAdapter adapter = new StudentBatchAdapter(getContext(), allBatch);
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Joins each enrolment row to its batch and the batch's subject, skipping rows
                // whose deleted flag is not 0, to get the subject name and both fee columns for
                // this student.
                PreparedStatement ps = Database.getConnection().prepareStatement("select s.subjectName,t.no,t.fee,t.batchfee from STUDENTBATCH t,SUBJECT s, BATCH b where t.batchCode = b.batchCode and  b.subjectCode = s.subjectCode and  t.studentCode = ? and t.deleted = 0");
                ps.setString(1, receivedStudentModel.getStudentCode());
                ResultSet resultSet = ps.executeQuery();
                // Clearing first keeps rows from an earlier run out of the list.
                allBatch.clear();
                while (resultSet.next()) {
                    String subjectName = resultSet.getString(1);
                    int no = resultSet.getInt(2);
                    int fee = resultSet.getInt(3);

                    StudentBatchModel studentBatchModel = new StudentBatchModel();
                    studentBatchModel.setSubjectName(subjectName);
                    // Fees are kept as text: a fee of 1500 becomes "1500", and a SQL NULL reads as
                    // 0 through getInt and so becomes "0".
                    studentBatchModel.setFee(fee + "");
                    studentBatchModel.setBatchFee(resultSet.getInt(4) + "");
                    allBatch.add(studentBatchModel);
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    private class LoadStudent extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Student Detail");
            dialog.setTitle("Please Wait");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(getContext(), "Error", error);
                return;
            }

            mStudentName.setText(studentModel.getStudentName());
            mStudentphone.setText(studentModel.getsPhoneNo());
            mFatherName.setText(studentModel.getFatherName());
            mFatherPhone.setText(studentModel.getfPhoneNo());
            // A null or empty image path shows the bundled person drawable; any other value goes
            // to Picasso, which loads it into the image view asynchronously.
            if (studentModel.getImagePath() == null || studentModel.getImagePath().equals("")) {
                mStudentImage.setImageResource(R.drawable.person);
            } else {
                Picasso.get()
                        .load(studentModel.getImagePath())
                        .into(mStudentImage);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                PreparedStatement ps = Database.getConnection().prepareStatement("select s.sPhoneNO,s.imagePath, s.studentName,s.fatherName,s.fphoneno  from STUDENT s where s.studentCode = ?");
                ps.setString(1, receivedStudentModel.getStudentCode());
                ResultSet resultSet = ps.executeQuery();

                // Only the first returned row is read, so the code expects one student per code.
                if (resultSet.next()) {
                    String sPhoneNO = resultSet.getString(1);
                    String imagePath = resultSet.getString(2);
                    String studentName = resultSet.getString(3);
                    String fatherName = resultSet.getString(4);
                    String fphoneNo = resultSet.getString(5);

                    studentModel.setsPhoneNo(sPhoneNO);
                    studentModel.setImagePath(imagePath);
                    studentModel.setStudentName(studentName);
                    studentModel.setFatherName(fatherName);
                    studentModel.setfPhoneNo(fphoneNo);
                } else {
                    error = "No student found for the searched record";
                    return false;
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
