/*
 * Shows each string of a report list as a single text row, inflating a new adapter_report row on
 * every getView call. The item count comes from the held list, not from the superclass, which was
 * given no items.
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

import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class ReportAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    ArrayList<String> allReport;
    Context mContext;

    public ReportAdapter(@NonNull Context context, ArrayList<String> allReport) {
        super(context, R.layout.adapter_report);
        this.allReport=allReport;
        mContext=context;
        inflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allReport.size();
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View rowView=inflater.inflate(R.layout.adapter_report,parent,false);

        TextView text1=rowView.findViewById(R.id.text1);

        // Concatenating with an empty string turns a null entry into the text "null" instead of
        // passing null to setText.
        text1.setText(""+allReport.get(position));

        return rowView;
    }



}
