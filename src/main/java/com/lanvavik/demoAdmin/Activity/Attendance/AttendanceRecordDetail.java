/*
 * Shows one attendance record as a list of students marked present or absent, reusing the fee row
 * model and adapter with the paid flag standing for presence. init reads the "index" argument and
 * starts LoadAttendance. That task looks up the ATTENDANCE row with this number and parses its
 * stored JSON into an AttendanceModel. onPostExecute then turns the model's student map into
 * FeeModel rows sorted by key and binds them to the ListView, or shows the error text if the
 * lookup failed.
 */
package com.lanvavik.demoAdmin.Activity.Attendance;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Adapter.FeeAdapter;
import com.lanvavik.demoAdmin.Models.AttendanceModel;
import com.lanvavik.demoAdmin.Models.FeeModel;
import com.lanvavik.demoAdmin.Models.StudentAttendanceModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.google.gson.Gson;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AttendanceRecordDetail extends Fragment {
    View view;
    ProgressDialog dialog;
    ListView listView;
    /**
     * The ATTENDANCE number chosen in the list fragment, taken from the "index" argument.
     */
    int attendaceNo;
    AttendanceModel attendanceModel;
    ArrayList<FeeModel>allFee=new ArrayList<>();
    FeeAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_attendance_record_detail,container,false);
        init();
        return view;
    }

    private void init() {
        listView= (ListView) view.findViewById(R.id.list);
        dialog=new ProgressDialog(getContext());
        attendaceNo=getArguments().getInt("index");
        new LoadAttendance().execute();
    }
    private class LoadAttendance extends AsyncTask<Void,Void,Boolean>{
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
            if(!aBoolean){
                HelperFunction.showErrorDialog(getContext(),"Error",error);
                return;
            }
            // The keys are copied and sorted because HashMap iteration order is not defined;
            // sorting gives the rows a stable order on every load.
            HashMap<String,StudentAttendanceModel>mapStudent=attendanceModel.getAllAttendance();
            ArrayList<String>allKeys=new ArrayList<>(mapStudent.keySet());
            Collections.sort(allKeys);
            allFee.clear();
            for(int i=0;i<allKeys.size();i++){
                StudentAttendanceModel model=mapStudent.get(allKeys.get(i));
                FeeModel feeModel=new FeeModel();
                feeModel.setStudentName(model.getStudentName());
                feeModel.setStudentCode((model.getStudentCode()));
                // Only an attendance value of 1 counts as present; any other value, such as 0,
                // leaves the row's paid flag false.
                if(model.getAttedance()==1)
                    feeModel.setPaid(true);
                else
                    feeModel.setPaid(false);
                allFee.add(feeModel);
            }
            adapter=new FeeAdapter(getContext(),allFee);
            listView.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                PreparedStatement preparedStatement=Database.getConnection().prepareStatement("select attendance from ATTENDANCE where no = ?");
                preparedStatement.setInt(1,attendaceNo);
                ResultSet set=preparedStatement.executeQuery();
                // Only the first matching row is used; if no row matches, the user sees the fixed
                // message below instead of an SQL error.
                if(set.next()){
                    String attendance= set.getString(1);
                    Gson gson=new Gson();
                    // Gson maps the JSON text onto AttendanceModel; the parsed object is kept in
                    // the field so onPostExecute can read it on the main thread.
                    attendanceModel=gson.fromJson(attendance,AttendanceModel.class);

                }
                else {
                    error="Some error occured. Not able to fetch Attendance";
                    return false;
                }

            } catch (SQLException e) {
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }

}
