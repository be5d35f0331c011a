/*
 * Shows a student's batches as rows with class, subject and batch description, and reports taps
 * through two optional callbacks. A tap on the content area fires BatchClick and a tap on the
 * delete area fires BatchDeleteClick, each receiving that row's StudentBatchModel. The bind
 * methods store the callbacks, which are looked up only when a tap happens, so they may be bound
 * before or after rows are drawn. While a callback is unbound, its tap does nothing.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.StudentBatchModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class UpdateStudentBatchAdapter extends ArrayAdapter{
    ArrayList<StudentBatchModel> allBatch;
    LayoutInflater inflater;
    Context context;

    BatchClick batchClick;
    BatchDeleteClick batchDeleteClick;
    public interface BatchClick{
        void onBatchClick(StudentBatchModel mStudentBatchModel);
    }
    public interface BatchDeleteClick{
        void onBatchDelete(StudentBatchModel mStudentBatchModel);
    }
    public UpdateStudentBatchAdapter(@NonNull Context context, ArrayList<StudentBatchModel> allBatch) {
        // The superclass gets no list; getCount reports the size of allBatch instead.
        super(context, R.layout.adapter_update_teacher_batch);
        this.context=context;
        this.allBatch=allBatch;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allBatch.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v=inflater.inflate(R.layout.adapter_update_student_batch,parent,false);
        // Declared final so both click listeners below can capture this row's model; each row's
        // taps then report the object that filled that row.
        final StudentBatchModel mStudentBatchModel=allBatch.get(position);
        TextView className=(TextView)v.findViewById(R.id.className);
        TextView subjectName=(TextView)v.findViewById(R.id.subjectName);
        TextView batchName=(TextView)v.findViewById(R.id.batchName);
        LinearLayout content=(LinearLayout)v.findViewById(R.id.content);
        LinearLayout delete=(LinearLayout)v.findViewById(R.id.delete);
        LinearLayout amountHolder=(LinearLayout)v.findViewById(R.id.amountHolder);
        className.setText(mStudentBatchModel.getClassName());
        subjectName.setText(mStudentBatchModel.getSubjectName());
        batchName.setText(mStudentBatchModel.getBatchDescription());
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(batchClick!=null)
                    batchClick.onBatchClick(mStudentBatchModel);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(batchDeleteClick!=null)
                    batchDeleteClick.onBatchDelete(mStudentBatchModel);
            }
        });
        return v;
    }
    /**
     * Replaces any earlier callback; passing null makes content taps do nothing.
     */
    public void bindBatchClick(BatchClick mBatchClick){
        batchClick=mBatchClick;
    }

    /**
     * Replaces any earlier callback; passing null makes delete taps do nothing.
     */
    public void bindBatchDeleteClick(BatchDeleteClick mBatchDeleteClick){
        batchDeleteClick=mBatchDeleteClick;
    }
}
