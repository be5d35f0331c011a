/*
 * Supplies one row per RegisterStudentModel to a list view, showing its register date, register
 * time, student name and location. The caller's list is kept and read by position. getCount
 * reports its size because the superclass constructor receives no items. Each getView call
 * inflates a fresh row rather than reusing convertView.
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

import com.lanvavik.demoAdmin.Models.RegisterStudentModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class RegisterAdapter extends ArrayAdapter {

    /**
     * Holds the caller's list, which both getCount and getView read, so its size bounds every
     * position passed to getView.
     */
    ArrayList<RegisterStudentModel> allRegisterStudentes ;
    Context context;
    LayoutInflater inflater;

    public RegisterAdapter(@NonNull Context context,  ArrayList<RegisterStudentModel> allRegisterStudentes) {
        super(context, R.layout.adapter_register_student_list);
        this.context=context;
        this.allRegisterStudentes=allRegisterStudentes;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allRegisterStudentes.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Passing parent with attachToRoot false lets the layout's parameters apply while the list
        // view adds the row itself.
        View rowView=inflater.inflate(R.layout.adapter_register_student_list,parent,false);

        TextView date=rowView.findViewById(R.id.date);
        TextView time=rowView.findViewById(R.id.time);
        TextView studentName=rowView.findViewById(R.id.studentName);
        TextView location=rowView.findViewById(R.id.location);

        RegisterStudentModel model=allRegisterStudentes.get(position);

        date.setText(model.getRegisterDate());
        time.setText(model.getRegisterTime());
        studentName.setText(model.getStudentName());
        location.setText(model.getLocation());

        return rowView;
    }

}
