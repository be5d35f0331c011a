/*
 * Feeds a list view with one row per TeacherPercentageFeeModel, showing batch description, student
 * count, total amount, share and teacher percentage. The caller's list is kept by reference and
 * read on every getCount and getView call, so changes to that list appear once the view is
 * refreshed.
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

import com.lanvavik.demoAdmin.Models.TeacherPercentageFeeModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class TeacherPercentageFeeAdapter extends ArrayAdapter{
    ArrayList<TeacherPercentageFeeModel> allList;
    Context mContext;
    LayoutInflater inflater;
    public TeacherPercentageFeeAdapter(@NonNull Context context,ArrayList<TeacherPercentageFeeModel> allList) {
        // The superclass gets no list, so its own item list stays empty; the row count and the row
        // data come from allList instead.
        super(context, R.layout.adapter_teacher_payment_percentage);
        this.allList=allList;
        mContext=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allList.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View v=inflater.inflate(R.layout.adapter_teacher_payment_percentage,parent,false);
        TextView batchDescription=(TextView)v.findViewById(R.id.batchDescription);
        TextView numStudent=(TextView)v.findViewById(R.id.numStudent);
        TextView total=(TextView)v.findViewById(R.id.total);
        TextView share=(TextView)v.findViewById(R.id.share);
        TextView teacherPercentage=(TextView)v.findViewById(R.id.teacherPercentage);
        TeacherPercentageFeeModel mTeacherPercentageFee=allList.get(position);
        batchDescription.setText(mTeacherPercentageFee.getBatchDescription());
        // Each number is joined to an empty string so setText receives text; a bare int would pick
        // the overload that treats it as a resource id.
        numStudent.setText(""+mTeacherPercentageFee.getCount());
        total.setText(""+mTeacherPercentageFee.getAmount());
        share.setText(""+mTeacherPercentageFee.getShare());
        teacherPercentage.setText(""+mTeacherPercentageFee.getPercentage());
        return v;
    }
}
