/*
 * Lists the subjects of the class passed under the "class model" argument, sorted by name.
 * onCreateView wires the row click handler, then starts LoadSubjectDetails, which on a background
 * thread reads the SUBJECT rows for the class code whose deleted flag is 0 into allSubject. Its
 * onPostExecute shows them through a plain ArrayAdapter, or shows an error dialog with the SQL
 * message. A tapped row's SubjectModel is forwarded to the bound SubjectClick listener, if there
 * is one.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SubjectInfo extends Fragment {

    View view;
    ProgressDialog dialog;
    ListView listView;
    ClassModel classModel;
    ArrayList<SubjectModel> allSubject = new ArrayList<>();
    SubjectClick subjectClick;

    /**
     * Callback a host supplies through bindSubjectClickListener to react when a subject row is
     * chosen.
     */
    public interface SubjectClick {
        void SubjectClick(SubjectModel subjectModel);
    }

    public void bindSubjectClickListener(SubjectClick subjectClick) {
        this.subjectClick = subjectClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The caller must store a Serializable ClassModel under exactly this key, space included.
        classModel = (ClassModel) getArguments().getSerializable("class model");
        dialog = new ProgressDialog(getContext());
        view = inflater.inflate(R.layout.fragment_class_info, container, false);
        listView = view.findViewById(R.id.list);
        // The listener can be attached before data arrives, since rows only exist once the adapter
        // is set.
        setUpSubjectListener();
        new LoadSubjectDetails().execute();
        return view;
    }

    private void setUpSubjectListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps straight into allSubject because the adapter wraps that same
                // list.
                SubjectModel subjectModel = allSubject.get(i);
                if (subjectClick != null) {
                    subjectClick.SubjectClick(subjectModel);
                }
            }
        });
    }

    private class LoadSubjectDetails extends AsyncTask<Void, Void, Boolean> {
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
                HelperFunction.showErrorDialog(getContext(), "Error", error);
                return;
            }
            // ArrayAdapter with simple_list_item_1 shows each SubjectModel's toString() as the row
            // text.
            ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, allSubject);
            listView.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Ordering by subjectName fixes the row order that the list shows and that the
                // click handler maps back to models.
                PreparedStatement ps = Database.getConnection().prepareStatement("select subjectName,subjectCode,batchFee,feeType from SUBJECT where  classCode = ? and deleted = 0 order by subjectName");
                ps.setString(1, classModel.getClassCode());
                ResultSet resultSet = ps.executeQuery();
                // Cleared before filling so a rerun does not duplicate subjects.
                allSubject.clear();
                while (resultSet.next()) {
                    SubjectModel subjectModel = new SubjectModel();
                    subjectModel.setSubjectName(resultSet.getString(1));
                    subjectModel.setSubjectCode(resultSet.getString(2));
                    // getInt turns a SQL NULL batch fee or fee type into 0.
                    subjectModel.setBatchFee(resultSet.getInt(3));
                    subjectModel.setFeeType(resultSet.getInt(4));
                    allSubject.add(subjectModel);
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
