/*
 * Shows teacher search results, one freshly inflated row per TeacherSearchModel with the teacher's
 * name, code and phone number. Positions index straight into the held list, whose size getCount
 * returns because the superclass was constructed without items.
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

import com.lanvavik.demoAdmin.Models.TeacherSearchModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class SearchTeacherAdapter extends ArrayAdapter {

    ArrayList<TeacherSearchModel> allTeacher;
    LayoutInflater inflater;
    Context context;

    public SearchTeacherAdapter(@NonNull Context context, ArrayList<TeacherSearchModel> allTeacher) {
        super(context, R.layout.adapter_search_teacher);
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

        // A new row is inflated on each call and convertView is ignored, so the three text values
        // are written onto views that hold no earlier row's data.
        View rowView = inflater.inflate(R.layout.adapter_search_teacher, parent, false);

        TextView teacherName = rowView.findViewById(R.id.teacherName);
        TextView teacherCode = rowView.findViewById(R.id.teacherCode);
        TextView teacherPhone = rowView.findViewById(R.id.teacherPhone);

        TeacherSearchModel model = allTeacher.get(position);

        teacherName.setText(model.getName());
        teacherPhone.setText(model.getPhoneNo());
        teacherCode.setText(model.getTeacherCode());

        return rowView;
    }


}
