/*
 * Shows a teacher's batches as rows with class, subject, batch description and fee percentage.
 * Content and delete taps go to optional BatchClick and BatchDeleteClick callbacks along with that
 * row's TeacherBatchModel. payType is fixed at construction and decides, the same way for every
 * row, whether the amount section is shown. Callbacks are read at tap time, so binding them after
 * the list is drawn still works.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.TeacherBatchModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class UpdateTeacherBatchAdapter extends ArrayAdapter{
    ArrayList<TeacherBatchModel> allBatch;
    LayoutInflater inflater;
    Context context;
    /**
     * 0 shows the amount section in each row; any other value hides it.
     */
    int payType;

    BatchClick batchClick;
    BatchDeleteClick batchDeleteClick;
    public interface BatchClick{
        void onBatchClick(TeacherBatchModel mTeacherBatchModel);
    }
    public interface BatchDeleteClick{
        void onBatchDelete(TeacherBatchModel mTeacherBatchModel);
    }

    public UpdateTeacherBatchAdapter(@NonNull Context context, ArrayList<TeacherBatchModel> allBatch,int payType) {
        super(context, R.layout.adapter_update_teacher_batch);
        this.context=context;
        this.allBatch=allBatch;
        inflater=LayoutInflater.from(context);
        this.payType=payType;
    }

    @Override
    public int getCount() {
        return allBatch.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v=inflater.inflate(R.layout.adapter_update_teacher_batch,parent,false);
        final TeacherBatchModel mTeacherBatchModel=allBatch.get(position);
        TextView className=(TextView)v.findViewById(R.id.className);
        TextView subjectName=(TextView)v.findViewById(R.id.subjectName);
        TextView batchName=(TextView)v.findViewById(R.id.batchName);
        EditText feePercentage=(EditText)v.findViewById(R.id.feePercentage);
        LinearLayout content=(LinearLayout)v.findViewById(R.id.content);
        LinearLayout delete=(LinearLayout)v.findViewById(R.id.delete);
        LinearLayout amountHolder=(LinearLayout)v.findViewById(R.id.amountHolder);
        className.setText(mTeacherBatchModel.getClassName());
        subjectName.setText(mTeacherBatchModel.getSubjectName());
        batchName.setText(mTeacherBatchModel.getBatchDescription());
        // The percentage becomes text by string concatenation. The adapter attaches no text
        // listener, so edits typed here are not copied back into the model by this class.
        feePercentage.setText(""+mTeacherBatchModel.getPercentage());
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(batchClick!=null)
                    batchClick.onBatchClick(mTeacherBatchModel);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(batchDeleteClick!=null)
                    batchDeleteClick.onBatchDelete(mTeacherBatchModel);
            }
        });
        // GONE rather than INVISIBLE, so the hidden section takes no space. For example, payType 1
        // collapses amountHolder in every row.
        if(payType == 0)amountHolder.setVisibility(View.VISIBLE);
        else amountHolder.setVisibility(View.GONE);
        return v;
    }
    /**
     * Replaces any earlier callback; null makes content taps do nothing.
     */
    public void bindBatchClick(BatchClick mBatchClick){
        batchClick=mBatchClick;
    }

    /**
     * Replaces any earlier callback; null makes delete taps do nothing.
     */
    public void bindBatchDeleteClick(BatchDeleteClick mBatchDeleteClick){
        batchDeleteClick=mBatchDeleteClick;
    }
}
