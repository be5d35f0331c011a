/*
 * Shows fee receipts, one row per StudentFeeModel with receipt number, student code and name,
 * amount, payment date and a void marker. getView reuses convertView, inflating
 * adapter_student_fee_record_list_item only when none is given, and sets the void marker for each
 * record. The held list of StudentFeeModel drives getCount and both view methods, and neither
 * method uses the superclass's ClassModel type.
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

import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.StudentFeeModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class StudentFeeRecordAdapter extends ArrayAdapter<ClassModel>{

    LayoutInflater inflater;
    ArrayList<StudentFeeModel> data;
    Context mContext;

    public StudentFeeRecordAdapter(@NonNull Context context, ArrayList<StudentFeeModel> data) {
        super(context, R.layout.adapter_single_text);
        this.data=data;
        mContext=context;
        inflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_student_fee_record_list_item,parent,false);
        }

        TextView receiptNo=convertView.findViewById(R.id.receiptNo);
        TextView studentCode=convertView.findViewById(R.id.studentCode);
        TextView studentName=convertView.findViewById(R.id.studentName);
        TextView amount=convertView.findViewById(R.id.amount);
        TextView paidOn=convertView.findViewById(R.id.paidOn);
        TextView voidBill=convertView.findViewById(R.id.voidBill);

        StudentFeeModel model=data.get(position);

        // Receipt number and amount are concatenated onto an empty string, which turns any value
        // type into text before display.
        receiptNo.setText(""+model.getReceiptNo());
        studentCode.setText(model.getStudentCode());
        studentName.setText(model.getStudentName());
        amount.setText(""+model.getAmount());
        paidOn.setText(model.getPaidOn());

        // Only the value 1 shows the void marker. Any other value hides it with INVISIBLE, which
        // keeps its space in the row. Both branches are needed because a reused row may still
        // carry the previous record's visibility.
        if(model.getVoidBill()==1){
            voidBill.setVisibility(View.VISIBLE);
        }else{
            voidBill.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if(convertView==null){
             convertView=inflater.inflate(R.layout.adapter_multi_text,parent,false);
        }

        TextView data=convertView.findViewById(R.id.data);
        return convertView;

    }

}
