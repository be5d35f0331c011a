/*
 * Lists notes with date, time, topic and message, one row per NotesModel in the list passed in.
 * The adapter keeps that list by reference, so after the caller changes it, notifying the adapter
 * redraws with the new size from getCount.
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

import com.lanvavik.demoAdmin.Models.NotesModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class NoteAdapter extends ArrayAdapter {
    Context mContext;
    ArrayList<NotesModel> allNotes;
    LayoutInflater inflater;

    public NoteAdapter(@NonNull Context context, ArrayList<NotesModel> allNotes) {
        // Only the layout goes to the superclass, whose own item list therefore stays empty;
        // counting and lookups use allNotes.
        super(context, R.layout.adapter_notes);
        this.mContext = context;
        this.allNotes = allNotes;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return allNotes.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call rather than reusing convertView.
        convertView = inflater.inflate(R.layout.adapter_notes, parent, false);
        TextView mDate = (TextView) convertView.findViewById(R.id.date);
        TextView mTime = (TextView) convertView.findViewById(R.id.time);
        TextView mTopic = (TextView) convertView.findViewById(R.id.topic);
        TextView mMsg = (TextView) convertView.findViewById(R.id.message);

        NotesModel notesModel = allNotes.get(position);
        mDate.setText(notesModel.getDate());
        mTime.setText(notesModel.getTime());
        // The topic view shows the model's title.
        mTopic.setText(notesModel.getTitle());
        mMsg.setText(notesModel.getMsg());
        return convertView;
    }
}
