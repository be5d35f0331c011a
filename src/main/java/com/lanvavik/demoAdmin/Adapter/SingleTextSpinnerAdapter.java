/*
 * Feeds a list of strings to a spinner, using the same adapter_single_text layout and data
 * TextView for the closed view and for each drop-down entry. Both methods reuse convertView when
 * the widget offers one and inflate only when it is null.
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

public class SingleTextSpinnerAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    ArrayList<String> data;
    Context mContext;

    public SingleTextSpinnerAdapter(@NonNull Context context, ArrayList<String> data) {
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

        // A recycled view still shows an earlier entry's text, which the setText below overwrites
        // in every case.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_single_text,parent,false);
        }

        TextView text1=convertView.findViewById(R.id.data);
        // The empty-string concatenation shows a null entry as "null".
        text1.setText(""+data.get(position));
        return convertView;
    }

    /**
     * Same body as getView, so the open list looks like the closed spinner.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_single_text,parent,false);
        }

        TextView text1=convertView.findViewById(R.id.data);
        text1.setText(""+data.get(position));
        return convertView;
    }
}
