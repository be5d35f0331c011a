/*
 * Feeds a teacher search list with one row per TeacherModel showing name, phone number and code,
 * reading the caller's list on each call. Rows are inflated from adapter_search_teacher, not from
 * the layout passed to the superclass.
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

public class TeacherSearchAdapter extends ArrayAdapter{
    Context context;
    ArrayList<TeacherModel> allTeacher;
    LayoutInflater inflater;
    public TeacherSearchAdapter(@NonNull Context context,ArrayList<TeacherModel> allTeacher) {
        // No list goes to the superclass, so getCount is overridden to report the size of
        // allTeacher.
        super(context, R.layout.adapter_teacher_selected);
        this.context=context;
        this.allTeacher=allTeacher;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allTeacher.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a new row and leaves convertView unused.
        View mView = inflater.inflate(R.layout.adapter_search_teacher, parent, false);
        TextView name=(TextView)mView.findViewById(R.id.teacherName);
        TextView phone=(TextView)mView.findViewById(R.id.teacherPhone);
        TextView code=(TextView)mView.findViewById(R.id.teacherCode);
        TeacherModel mTeacherModel=allTeacher.get(position);
        name.setText(mTeacherModel.getTeacherName());
        phone.setText(mTeacherModel.getPhoneNo());
        code.setText(mTeacherModel.getTeacherCode());
        return mView;
    }
}
