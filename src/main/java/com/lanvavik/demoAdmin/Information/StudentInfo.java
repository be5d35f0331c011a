/*
 * Lists the students enrolled in the batch passed under the "batch" argument, along with how many
 * days have passed since each one's paidTill date. onCreateView starts LoadStudents, which on a
 * background thread queries STUDENT joined to STUDENTBATCH into allStudent, and its onPostExecute
 * binds that list to BatchStudentFeeAdapter. A tap on a row passes the matching StudentModel to
 * whatever StudentClick listener has been bound.
 */
package com.lanvavik.demoAdmin.Information;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Adapter.BatchStudentFeeAdapter;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StudentInfo extends Fragment {

    View view;
    ListView listView;
    BatchModel batchModel;

    ProgressDialog dialog;
    ArrayList<StudentModel> allStudent = new ArrayList<>();

    /**
     * Callback a host supplies through bindStudentClickListener to react when a student row is
     * chosen.
     */
    public interface StudentClick {
        void StudentClick(StudentModel studentModel);
    }

    StudentClick studentClick;

    /**
     * Can be bound before or after the view is created, since the field is only read when a row is
     * tapped.
     */
    public void bindStudentClickListener(StudentClick studentClick) {
        this.studentClick = studentClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_batch_info, container, false);
        listView = view.findViewById(R.id.list);
        dialog = new ProgressDialog(getContext());
        batchModel = (BatchModel) getArguments().getSerializable("batch");
        new LoadStudents().execute();
        setUpStudentListener();
        return view;
    }

    private void setUpStudentListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes allStudent directly, which works because the adapter is
                // built from that same list in the same order.
                StudentModel studentModel = allStudent.get(i);
                // With no listener bound the tap is ignored.
                if (studentClick != null) {
                    studentClick.StudentClick(studentModel);
                }
            }
        });
    }

    private class LoadStudents extends AsyncTask<Void, Void, Boolean> {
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
            if (!aBoolean) {
                HelperFunction.showErrorDialog(getContext(),"Error", error);
                return;
            }
            BatchStudentFeeAdapter adapter = new BatchStudentFeeAdapter(getContext(),allStudent);
            listView.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // DATEDIFF(now(), paidTill) gives the days since paidTill: a date ten days back
                // yields 10, a future date a negative number. Enrolments whose deleted flag is not
                // 0 are left out.
                PreparedStatement ps = Database.getConnection().prepareStatement("select s.studentCode,s.studentName, datediff(now(),paidTill),paidTill from  STUDENT s, STUDENTBATCH sb where sb.studentCode = s.studentCode and sb.deleted = 0 and sb.batchCode = ?");
                ps.setString(1,batchModel.getBatchCode());
                ResultSet resultSet = ps.executeQuery();
                // Emptied first so a rerun does not append to the previous rows.
                allStudent.clear();
                while (resultSet.next()) {
                    StudentModel studentModel = new StudentModel();
                    studentModel.setStudentCode(resultSet.getString(1));
                    studentModel.setStudentName(resultSet.getString(2));
                    // The sms field carries the day count and className carries the paidTill text;
                    // a NULL paidTill gives a count of 0 through getInt.
                    studentModel.setSms(resultSet.getInt(3));
                    studentModel.setClassName(resultSet.getString(4));
                    allStudent.add(studentModel);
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
