/*
 * Shows a list of teacher profiles, one row per AboutTeacherModel, with a logo image loaded by
 * Picasso and four text fields for subjects, experience, specialization and qualification. The
 * adapter keeps the caller's list by reference and reports its size as the row count, so the
 * caller changes that list and then notifies the adapter to redraw.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.AboutTeacherModel;
import com.lanvavik.demoAdmin.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AboutTeacherAdapter extends ArrayAdapter{
    Context mContext;
    ArrayList<AboutTeacherModel> allTeacher;
    LayoutInflater inflater;

    public AboutTeacherAdapter(@NonNull Context context, ArrayList<AboutTeacherModel> allTeacher) {
        // The superclass gets only the row layout and so keeps its own empty item list; getCount
        // below counts the list held here instead.
        super(context, R.layout.adapter_about_teacher_item);
        this.mContext = context;
        this.allTeacher = allTeacher;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allTeacher.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no image or text
        // from an earlier row can carry over into this one.
        convertView = inflater.inflate(R.layout.adapter_about_teacher_item, parent, false);
        ImageView mLogo = (ImageView) convertView.findViewById(R.id.logo);
        TextView mSubjects = (TextView) convertView.findViewById(R.id.teacherSubjects);
        TextView mExperiance = (TextView) convertView.findViewById(R.id.workExperiance);
        TextView mSpecilization = (TextView) convertView.findViewById(R.id.teacherSpecilization);
        TextView mQualification = (TextView) convertView.findViewById(R.id.teacherQualification);

        AboutTeacherModel aboutTeacherModel = allTeacher.get(position);
        // The image is loaded only for a non-null, non-blank URL; otherwise the logo keeps
        // whatever image the layout defines.
        if(aboutTeacherModel.getImageUrl() != null && !aboutTeacherModel.getImageUrl().equals("")) {
            Picasso.get().load(aboutTeacherModel.getImageUrl()).into(mLogo);
        }
        mSubjects.setText(aboutTeacherModel.getTeacherSubjects());
        mExperiance.setText(aboutTeacherModel.getTeacherExperiance());
        mSpecilization.setText(aboutTeacherModel.getTeacherSpecilization());
        mQualification.setText(aboutTeacherModel.getTeacherQualification());
        return convertView;
    }
}
