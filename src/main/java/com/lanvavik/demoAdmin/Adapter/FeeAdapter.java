/*
 * Lists fee records with student name, code, paid-till text and a paid marker: a paid record shows
 * the green double tick, an unpaid one the red close drawable. The FeeModel list is held by
 * reference and gives the row count, while the superclass is given only the layout.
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

import com.lanvavik.demoAdmin.Models.FeeModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class FeeAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    Context mContext;
    ArrayList<FeeModel> allFee;

    /**
     * Drawable ids are kept in fields so getView just picks one per row.
     */
    int red_cross = R.drawable.close_red;
    int green_tick = R.drawable.green_double_tick;
    public FeeAdapter(@NonNull Context context, ArrayList<FeeModel> fee) {
        super(context, R.layout.adapter_fee_item);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.allFee = fee;
    }

    @Override
    public int getCount() {
        return allFee.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Every call inflates a fresh row; convertView is ignored.
        convertView = inflater.inflate(R.layout.adapter_fee_item, parent, false);
        TextView studentName = (TextView) convertView.findViewById(R.id.studentName);
        TextView studentCode = (TextView) convertView.findViewById(R.id.studentCode);
        TextView paidTill = (TextView) convertView.findViewById(R.id.paidTill);
        ImageView paid = (ImageView) convertView.findViewById(R.id.paid);

        FeeModel fee = allFee.get(position);
        studentName.setText(fee.getStudentName());
        studentCode.setText(fee.getStudentCode());
        paidTill.setText(fee.getPaidTill());
        // Both branches set the icon, so no row relies on the layout's default image.
        if(fee.isPaid()){
            paid.setImageResource(green_tick);
        }
        else{
            paid.setImageResource(red_cross);
        }
        return convertView;
    }
}
