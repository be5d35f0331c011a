/*
 * Supplies batch descriptions to a spinner-style view: the closed view uses a single-line layout
 * and the drop-down list a multi-line one, and both fill the same data TextView. The list is
 * shared with the superclass and also kept here, and getCount reads it directly.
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

import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class BatchAdapter extends ArrayAdapter<BatchModel>{

    ArrayList<BatchModel> data;
    Context mContext;
    LayoutInflater inflater;
    public BatchAdapter(@NonNull Context mContext, ArrayList<BatchModel> data) {
        super(mContext, R.layout.adapter_single_text, data);
        this.data = data;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A passed-in row is reused and only a null convertView costs an inflation; the text is
        // overwritten every time, so no stale value remains.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_single_text, parent, false);
        }

        TextView mData = (TextView) convertView.findViewById(R.id.data);
        // Appending an empty string turns the value into text; a null description shows as "null".
        mData.setText(data.get(position).getBatchDescription()+"");
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows use the multi-line layout and are likewise inflated only when no view is
        // passed in.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_multi_text, parent, false);
        }

        TextView mData = (TextView) convertView.findViewById(R.id.data);
        mData.setText(data.get(position).getBatchDescription()+"");
        return convertView;    }
}
