/*
 * Lists the students of a batch with a fee marker icon, the student name and a second line of
 * text. Each StudentModel's sms count picks the icon: above zero gives the red close drawable,
 * zero or less gives the double tick. The list is held by reference and sets the row count.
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

import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class BatchStudentFeeAdapter extends ArrayAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<StudentModel> allStudent;
    /**
     * Drawable ids are kept in fields so getView only picks between them.
     */
    int redDot = R.drawable.close_red;
    int doubleTick = R.drawable.double_tick;
    public BatchStudentFeeAdapter(@NonNull Context context, ArrayList<StudentModel> data) {
        super(context, R.layout.batch_student_fee_item);
        this.context = context;
        this.allStudent = data;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return allStudent.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a new row; convertView is not reused.
        convertView = inflater.inflate(R.layout.batch_student_fee_item, parent, false);

        ImageView feeMarker = (ImageView) convertView.findViewById(R.id.feeMarker);
        TextView studentName = (TextView) convertView.findViewById(R.id.studentName);
        TextView paidTill = (TextView) convertView.findViewById(R.id.paidTill);

        StudentModel studentModel = allStudent.get(position);
        // For example, sms 3 shows the red close icon, while sms 0 shows the double tick.
        if(studentModel.getSms() >0){
            feeMarker.setImageResource(redDot);
        }
        else{
            feeMarker.setImageResource(doubleTick);
        }
        studentName.setText(studentModel.getStudentName());
        // The paidTill view is filled with the student's class name.
        paidTill.setText(studentModel.getClassName());
        return convertView;    }
}
