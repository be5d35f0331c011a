/*
 * Lists students with pending fees: name, balance, paid-till text, number of months and last
 * payment date, one row per PendingFeeItemModel. The list is held by reference and drives
 * getCount.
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

import com.lanvavik.demoAdmin.Models.PendingFeeItemModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class PendingFeeDetailItemAdapter extends ArrayAdapter {
    ArrayList<PendingFeeItemModel> allList;
    Context mContext;
    LayoutInflater inflater;
    public PendingFeeDetailItemAdapter(@NonNull Context context, ArrayList<PendingFeeItemModel> allList) {
        // The superclass receives only a layout id and keeps an empty list; getView below chooses
        // its own layout for each row.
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
        // Each call inflates a new pending-fee row, ignoring convertView.
        convertView = inflater.inflate(R.layout.adapter_pending_fee_item, parent, false);

        TextView mStudentName = (TextView)convertView.findViewById(R.id.studentName);
        TextView mBalance = (TextView)convertView.findViewById(R.id.balance);
        TextView mPaidTill = (TextView)convertView.findViewById(R.id.paidTill);
        TextView mMonth = (TextView)convertView.findViewById(R.id.months);
        TextView mLastPaymentDate = (TextView)convertView.findViewById(R.id.lastPaymentDate);

        PendingFeeItemModel pendingFeeItemModel = allList.get(position);
        mStudentName.setText(pendingFeeItemModel.getStudentName());
        // Appending an empty string makes the value text; a bare int passed to setText would be
        // read as a string resource id.
        mBalance.setText(pendingFeeItemModel.getBalance()+"");
        mPaidTill.setText(pendingFeeItemModel.getPaidTill());
        mMonth.setText(pendingFeeItemModel.getMonths()+"");
        mLastPaymentDate.setText(pendingFeeItemModel.getLastPaymentDate());
        return convertView;
    }
}
