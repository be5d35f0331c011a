/*
 * Shows a teacher's classes and batches as one flat list in which header entries and batch entries
 * are interleaved. getView checks each entry's name and hands off to getHeaderView or
 * getChildView. Each of these inflates its own layout and casts the entry to the matching subtype.
 * Only the order of the list decides which batches appear under which class header.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.Teacher.TeacherInfoChild;
import com.lanvavik.demoAdmin.Activity.Teacher.TeacherInfoHeader;
import com.lanvavik.demoAdmin.Activity.Teacher.TeacherInfoParent;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class TeacherInfoAdapter extends ArrayAdapter {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<TeacherInfoParent> allBatches;

    public TeacherInfoAdapter(@NonNull Context context, ArrayList<TeacherInfoParent> allBatches) {
        super(context, R.layout.adapter_teacher_info_header);
        this.mContext = context;
        this.allBatches = allBatches;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allBatches.size();
    }

    // Entries named "header" are class headers, all others are batch rows
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // An entry named "header" must be a TeacherInfoHeader and every other entry a
        // TeacherInfoChild, or the cast in the chosen method throws ClassCastException. The
        // comparison is exact and case-sensitive, and a null name throws here.
        if (allBatches.get(position).getName().equals("header")) {
            return getHeaderView(position, parent);
        } else {
            return getChildView(position, parent);
        }
    }

    /**
     * Inflates adapter_teacher_info_header and fills the class name and student count. The count
     * is concatenated with an empty string, so setText receives a string whatever type the count
     * has.
     */
    private View getHeaderView(int position, ViewGroup parent) {

        View rowView = inflater.inflate(R.layout.adapter_teacher_info_header, parent, false);

        TextView className = rowView.findViewById(R.id.className);
        TextView studentCount = rowView.findViewById(R.id.studentCount);

        TeacherInfoHeader model = (TeacherInfoHeader) (allBatches.get(position));

        className.setText(model.getClassName());
        studentCount.setText("" + model.getStudentCount());

        return rowView;

    }

    /**
     * Inflates adapter_teacher_info_child and fills subject, batch description, number and student
     * count. The number and count go through empty-string concatenation, as in the header, so
     * setText always receives text.
     */
    private View getChildView(int position, ViewGroup parent) {

        View rowView = inflater.inflate(R.layout.adapter_teacher_info_child, parent, false);

        TextView subjectName = rowView.findViewById(R.id.subjectName);
        TextView batchDescription = rowView.findViewById(R.id.batchDescription);
        TextView no = rowView.findViewById(R.id.no);
        TextView studentCount = rowView.findViewById(R.id.studentCount);

        TeacherInfoChild model = (TeacherInfoChild) allBatches.get(position);

        subjectName.setText(model.getSubject());
        batchDescription.setText(model.getBatchDescription());

        no.setText("" + model.getNo());
        studentCount.setText("" + model.getStudentCount());

        return rowView;
    }


}
