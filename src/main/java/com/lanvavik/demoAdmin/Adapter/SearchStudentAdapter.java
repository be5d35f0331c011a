/*
 * Lists student search results and highlights the search query in six fields: code, name, father's
 * name, both phone numbers and class. getView inflates a fresh row for each position and passes
 * every field through formattedString. Every row uses the same query, which is stored once when
 * the adapter is built.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class SearchStudentAdapter extends ArrayAdapter {

    ArrayList<StudentModel> allSearchResult;
    LayoutInflater inflater;
    Context context;
    /**
     * Set once in the constructor and shared by the highlighting of every row and every field.
     */
    String searchQuery="";

    public SearchStudentAdapter(@NonNull Context context, ArrayList<StudentModel> allSearchResult,String searchQuery) {
        super(context, R.layout.adapter_fee_search_item);
        this.searchQuery=searchQuery;
        this.context = context;
        this.allSearchResult = allSearchResult;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allSearchResult.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View rowView = inflater.inflate(R.layout.adapter_fee_search_item, parent, false);

        TextView studentCode = rowView.findViewById(R.id.studentCode);
        TextView studentName = rowView.findViewById(R.id.studentName);
        TextView fatherName = rowView.findViewById(R.id.fatherName);
        TextView fatherPhoneNo = rowView.findViewById(R.id.fatherPhoneNo);
        TextView studentPhoneNo = rowView.findViewById(R.id.studentPhoneNo);
        TextView className = rowView.findViewById(R.id.className);

        StudentModel model = allSearchResult.get(position);

        studentCode.setText(formattedString(model.getStudentCode(),searchQuery));
        studentName.setText(formattedString(model.getStudentName(),searchQuery));
        fatherName.setText(formattedString(model.getFatherName(),searchQuery));
        fatherPhoneNo.setText(formattedString(model.getfPhoneNo(),searchQuery));
        className.setText(formattedString(model.getClassName(),searchQuery));
        studentPhoneNo.setText(formattedString(model.getsPhoneNo(),searchQuery));


        return rowView;
    }

    // Highlights the text from the start up to the end of the first match of the query
    private SpannableString formattedString(String dataString,String searchQuery){

        SpannableString specialString = new SpannableString(dataString);
        // Only the data is lower-cased, not the query, so a query holding capital letters never
        // matches and the text is returned unhighlighted.
        String tempDataString=dataString.toLowerCase();
        if(!tempDataString.contains(searchQuery)){
            return specialString;
        }else{
            // Example: data "Rahul Kumar" with query "kum" lower-cases to "rahul kumar", indexOf
            // gives 6, plus length 3 is 9, so characters 0 to 8, "Rahul Kum", get a yellow
            // background.
            int matchEnd=tempDataString.indexOf(searchQuery)+searchQuery.length();
            specialString.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return  specialString;

        }
    }


}
