/*
 * Presents SubjectModel entries by subject name in a spinner, using adapter_single_text for the
 * closed view and adapter_multi_text for each drop-down entry. Unlike the other adapters here, the
 * list is also handed to the superclass, while getCount still reads the held field. Both methods
 * reuse convertView and inflate only when it is null.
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

import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class SubjectAdapter extends ArrayAdapter<SubjectModel>{

    LayoutInflater inflater;
    ArrayList<SubjectModel> data;
    Context mContext;

    public SubjectAdapter(@NonNull Context context, ArrayList<SubjectModel> data) {
        super(context, R.layout.adapter_single_text, data);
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
            convertView=inflater.inflate(R.layout.adapter_single_text,parent,false);
        }

        TextView text=convertView.findViewById(R.id.data);
        // Only the subject name is shown, and concatenation makes a null name read "null".
        text.setText(""+data.get(position).getSubjectName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if(convertView==null){
             // The drop-down layout must also contain a TextView with id data, since the lookup
             // below uses it unchecked.
             convertView=inflater.inflate(R.layout.adapter_multi_text,parent,false);
        }

        TextView text=convertView.findViewById(R.id.data);
        text.setText(""+data.get(position).getSubjectName());
        return convertView;

    }

}
