/*
 * Renders a mixed list of date headers and student rows for the absent-students screen, picking a
 * layout for each item by its getType() value. CallingScreen builds the list with one HeaderModel
 * before each run of same-date students and hands it to the constructor; getCount and getView read
 * only that list. Each student row has two buttons that open the phone dialer, one with the
 * father's number and one with the student's.
 */
package com.lanvavik.demoAdmin.Others.CallingScreenSetup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class CallingAdapter extends ArrayAdapter {

    ArrayList<ParentModel> allStudent;
    LayoutInflater inflater;
    Context mContext;

    public CallingAdapter(@NonNull Context context, ArrayList<ParentModel>student) {
        // Only the row layout goes to super; the items stay in allStudent, so getCount is
        // overridden to report that list's size.
        super(context, R.layout.adapter_calling_list);
        this.mContext=context;
        this.allStudent=student;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allStudent.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Items whose type is exactly "header" are cast to HeaderModel, and every other item is
        // cast to ChildModel, so the list may hold no other ParentModel kinds. convertView is not
        // reused: each call inflates a fresh view, so a recycled header row is never bound as a
        // student row.
        if(allStudent.get(position).getType().equals("header")){
            return getHeaderView(position,parent);
        }
        return getChildView(position, parent);
    }

    private View getHeaderView(int position, ViewGroup parent) {
        View view=inflater.inflate(R.layout.adapter_calling_list_header,parent,false);
        TextView mDate=(TextView)view.findViewById(R.id.data);

        HeaderModel headerModel=(HeaderModel)allStudent.get(position);
        mDate.setText(headerModel.date);

        return view;

    }

    private View getChildView(int position, ViewGroup parent) {
        View view=inflater.inflate(R.layout.adapter_calling_list,parent,false);

        TextView studentCode=(TextView)view.findViewById(R.id.studentCode);
        TextView studentName=(TextView)view.findViewById(R.id.studentName);
        TextView teacherName=(TextView)view.findViewById(R.id.teacherName);
        final TextView batchDescription=(TextView)view.findViewById(R.id.batchDescription);

        Button callParent=(Button)view.findViewById(R.id.callParent);
        Button callStudent=(Button)view.findViewById(R.id.callStudent);

        final ChildModel childModel=(ChildModel) allStudent.get(position);
        studentCode.setText(childModel.getStudentCode());
        studentName.setText(childModel.getStudentName());
        teacherName.setText(childModel.getTeacherName());
        batchDescription.setText(childModel.getBatchDescription());

        callParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call, so no call permission is needed here.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + childModel.getFatherPhoneNo()));
                mContext.startActivity(intent);
            }
        });

        callStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + childModel.getStudentPhoneNo()));
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
