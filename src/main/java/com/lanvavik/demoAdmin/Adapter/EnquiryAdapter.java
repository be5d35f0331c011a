/*
 * Lists student enquiries with name, phone, message, date and author, and switches every row
 * between two modes. In mode 1 rows show a delete checkbox whose state is written into the
 * EnquiryModel's delete flag, so the marks stay in the shared list. In any other mode the checkbox
 * is hidden, a call button opens the phone dialer, and each model bound in that mode has its
 * delete flag reset to 0. setMode affects only rows bound after it, so the caller notifies the
 * adapter to redraw.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.EnquiryModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class EnquiryAdapter extends ArrayAdapter{
    Context mContext;
    ArrayList<EnquiryModel> allEnquiry;
    LayoutInflater inflater;
    /**
     * 1 means delete-selection mode; every other value means call mode.
     */
    int mode;

    public EnquiryAdapter(@NonNull Context context, ArrayList<EnquiryModel> allEnquiry, int mode) {
        super(context, R.layout.adapter_enquiry_item);
        this.mContext = context;
        this.allEnquiry = allEnquiry;
        inflater = LayoutInflater.from(this.mContext);
        this.mode = mode;
    }

    /**
     * Takes effect only for rows built after the call.
     */
    public void setMode(int mode){
        this.mode = mode;
    }
    @Override
    public int getCount() {
        return allEnquiry.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on each call, so listeners set for earlier rows are never attached
        // to it.
        convertView = inflater.inflate(R.layout.adapter_enquiry_item, parent, false);
        TextView mStudentName = (TextView) convertView.findViewById(R.id.studentName);
        TextView mPhoneNum = (TextView) convertView.findViewById(R.id.studentPhoneNo);
        TextView mEnquiryMessage = (TextView) convertView.findViewById(R.id.enquiry);
        TextView mEnquiryDate = (TextView) convertView.findViewById(R.id.enquiryDate);
        TextView mEnquiryBy = (TextView) convertView.findViewById(R.id.enquiryBy);
        CheckBox mDelete = (CheckBox) convertView.findViewById(R.id.delete);
        ImageView mCall = (ImageView) convertView.findViewById(R.id.call);

        EnquiryModel enquiryModel = allEnquiry.get(position);
        mStudentName.setText(enquiryModel.getStudentName());
        mPhoneNum.setText(enquiryModel.getPhoneNo());
        mEnquiryMessage.setText(enquiryModel.getEnquiry());
        mEnquiryDate.setText(enquiryModel.getEnquiryDate());
        mEnquiryBy.setText(enquiryModel.getCreatedBy());

        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the number is read when the button is tapped.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+enquiryModel.getPhoneNo()));
                mContext.startActivity(intent);

            }
        });

        if(mode == 1) {
            mCall.setVisibility(View.GONE);
            mDelete.setVisibility(View.VISIBLE);
        }
        else{
            // Leaving selection mode clears any earlier mark, so re-entering mode 1 starts with
            // every bound row unchecked.
            enquiryModel.setDelete(0);
            mCall.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.GONE);
        }

        // The check state is set before the listener is attached, so restoring it does not write
        // back to the model.
        if(enquiryModel.getDelete() == 1){
            mDelete.setChecked(true);
        }
        else mDelete.setChecked(false);
        mDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    enquiryModel.setDelete(1);
                }
                else{
                    enquiryModel.setDelete(0);
                }
            }
        });

        return convertView;
    }
}
