/*
 * Loads today's attendance entries joined with their batch descriptions, shows them as plain text
 * rows, and reports a click to whatever AttendanceClick the host activity has bound. onCreateView
 * creates the dialog and views, hides the empty-state layout, and then starts LoadAttendanceDate.
 * When that task succeeds, it shows either the empty-state layout or the list. A click passes the
 * attendance number from the parallel no list, not the list position, to the listener.
 */
package com.lanvavik.demoAdmin.Activity.Attendance;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Lists today's attendance entries. The no list runs parallel to allBatchDescriptions, so list
 * position i maps to no.get(i).
 */
public class AttendanceRecordList extends Fragment {
    View view;
    ProgressDialog dialog;
    ListView list;
    AttendanceClick click;
    ArrayList<String>allBatchDescriptions=new ArrayList<>();
    ArrayList<Integer>no=new ArrayList<>();
    LinearLayout noItem;
    /**
     * Should be called before any item is clicked; while no listener is bound, the null check in
     * the item listener ignores clicks.
     */
    public void bindAttendanceListener(AttendanceClick click){
        this.click=click;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_attendance_record_list,container,false);
        dialog=new ProgressDialog(getContext());
        list= (ListView)view.findViewById(R.id.list);
        noItem=(LinearLayout)view.findViewById(R.id.noItem);
        // Hidden at the start; onPostExecute shows it only when a successful load returns no rows.
        noItem.setVisibility(View.GONE);
        new LoadAttendanceDate().execute();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(click!=null){
                    // For example, if rows numbered 7 and 5 were loaded newest first, clicking
                    // position 1 sends 5.
                    click.onAttendanceClick(no.get(i));
                }
            }
        });
        return view;
    }

    private class LoadAttendanceDate extends AsyncTask<Void,Void,Boolean>{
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
            // An empty result still counts as success, so the empty-state layout replaces the list
            // instead of an error dialog appearing.
            if(allBatchDescriptions.size()==0){
                noItem.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }else {
                noItem.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }

            // Built from allBatchDescriptions on every successful load, replacing any adapter set
            // before.
            ArrayAdapter adapter=new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1,allBatchDescriptions);
            list.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Only today's attendance, with the server time shifted by a fixed offset
                ResultSet set=Database.getConnection().prepareStatement("select a.no, attendanceDate,batchDescription from ATTENDANCE a,BATCH b where  date(addtime(now(),'12:30:05')) = attendanceDate and  a.batchCode = b.batchCode  order by a.no desc").executeQuery();
                // no and allBatchDescriptions are cleared and filled together, so index i in both
                // refers to the same row, newest no first.
                allBatchDescriptions.clear();
                no.clear();
                while (set.next()){
                    no.add(set.getInt(1));
                    // Each description gets a trailing newline, which adds an extra blank line
                    // below the text in its row.
                    allBatchDescriptions.add(set.getString(3)+"\n");
                }
            } catch (SQLException e) {
                // The message goes to the error dialog in onPostExecute, which returns before
                // touching the list or the empty-state views.
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }
    /**
     * Implemented by the host activity; onAttendanceClick receives the ATTENDANCE number of the
     * clicked row, not its list position.
     */
    public interface AttendanceClick{
        void onAttendanceClick(int no);
    }
}
