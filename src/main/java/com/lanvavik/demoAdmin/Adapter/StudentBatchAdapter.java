/*
 * Lists a student's batches, one row per StudentBatchModel showing subject name, batch fee and
 * fee. getCount returns the held list's size since the superclass was given no items, and getView
 * inflates a new row on each call.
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

import com.lanvavik.demoAdmin.Models.StudentBatchModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class StudentBatchAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    ArrayList<StudentBatchModel> allBatch;
    Context mContext;

    public StudentBatchAdapter(@NonNull Context context, ArrayList<StudentBatchModel> allBatch) {
        super(context, R.layout.adapter_student_batch_item);
        mContext=context;
        this.allBatch=allBatch;
        inflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allBatch.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        // Inflating anew means no text from an earlier position can remain on these three views.
        View rowView=inflater.inflate(R.layout.adapter_student_batch_item,parent,false);

        TextView subjectName=rowView.findViewById(R.id.subjectName);
        TextView batchFee=rowView.findViewById(R.id.batchFee);
        TextView fee=rowView.findViewById(R.id.fee);

        StudentBatchModel model=allBatch.get(position);

        subjectName.setText(model.getSubjectName());
        batchFee.setText(model.getBatchFee());
        fee.setText(model.getFee());

        return rowView;
    }


}
