/*
 * Binds TeacherModel entries, name and phone number, into a spinner. getView fills
 * adapter_teacher_selected for the shown item, and getDropDownView fills adapter_teacher_dropdown
 * for the open list. Both methods reuse convertView when offered and overwrite both text fields
 * each time, so a recycled view shows only the current teacher.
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

import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class TeacherAdapter extends ArrayAdapter {

    ArrayList<TeacherModel> allTeacher;
    LayoutInflater inflater;
    Context context;

    public TeacherAdapter(@NonNull Context context, ArrayList<TeacherModel> allTeacher) {
        super(context, R.layout.adapter_teacher_selected);
        this.context = context;
        this.allTeacher = allTeacher;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allTeacher.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_teacher_selected, parent, false);
        }

        TextView name = convertView.findViewById(R.id.teacherName);
        TextView phone = convertView.findViewById(R.id.phoneNo);

        TeacherModel model = allTeacher.get(position);

        name.setText(model.getTeacherName());
        phone.setText(model.getPhoneNo());

        return convertView;
    }


    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_teacher_dropdown, parent, false);
        }

        // adapter_teacher_dropdown must define the same teacherName and phoneNo ids as
        // adapter_teacher_selected, since both methods look up identical ids.
        TextView name = convertView.findViewById(R.id.teacherName);
        TextView phone = convertView.findViewById(R.id.phoneNo);

        TeacherModel model = allTeacher.get(position);

        name.setText(model.getTeacherName());
        phone.setText(model.getPhoneNo());

        return convertView;
    }


}
