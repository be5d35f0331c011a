/*
 * Lists batches for a pending view with the batch description and student count, while the total,
 * share and percentage views in the same layout are hidden. Those hidden views are still filled
 * from each TeacherPercentageFeeModel, so making them visible again would show current values with
 * no other change. The list is held by reference and sets the row count.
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

public class PendingListAdaper extends ArrayAdapter {
    ArrayList<TeacherPercentageFeeModel> allList;
    Context mContext;
    LayoutInflater inflater;

    public PendingListAdaper (@NonNull Context context, ArrayList<TeacherPercentageFeeModel> allList) {
        // Only a layout id reaches the superclass; getView inflates adapter_pending_item for each
        // row itself.
        super(context, R.layout.adapter_teacher_payment_percentage);
        this.allList = allList;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allList.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a fresh row, so the GONE visibility below is applied to every row
        // anew.
        convertView = inflater.inflate(R.layout.adapter_pending_item, parent, false);
        TextView mBatchDescription = (TextView)convertView.findViewById(R.id.batchDescription);
        TextView mNumStudent = (TextView)convertView.findViewById(R.id.numStudent);
        TextView mTotalFee = (TextView)convertView.findViewById(R.id.total);
        TextView mShare = (TextView)convertView.findViewById(R.id.share);
        TextView mPercentage = (TextView)convertView.findViewById(R.id.teacherPercentage);

        mTotalFee.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mPercentage.setVisibility(View.GONE);

        TeacherPercentageFeeModel teacherPercentageFeeModel = allList.get(position);

        mBatchDescription.setText(teacherPercentageFeeModel.getBatchDescription());
        // Appending an empty string turns the count into text; a bare int given to setText would
        // be read as a string resource id.
        mNumStudent.setText(teacherPercentageFeeModel.getCount()+"");

        mTotalFee.setText(teacherPercentageFeeModel.getAmount()+"");
        mShare.setText(teacherPercentageFeeModel.getShare()+"");
        mPercentage.setText(teacherPercentageFeeModel.getPercentage()+"");

        return convertView;
    }
}
