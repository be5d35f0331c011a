/*
 * Builds a two-level navigation list: group rows come from the header list, and each group's child
 * rows come from the map entry keyed by that header's title. Group rows show a title and icon and
 * take a different background colour when expanded; child rows show a title and icon. Each group's
 * icon view is recorded as it is drawn, so callers can fetch it by position with getImage.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.NavigationItem;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    Context mContext;
    ArrayList<NavigationItem> header;
    /**
     * Keyed by group title; every header title must have an entry, otherwise the lookups in
     * getChildrenCount, getChild and getChildView get null and throw.
     */
    HashMap<String, ArrayList<NavigationItem>> data;
    /**
     * Holds the last ImageView bound for each group position; a later bind for the same position
     * replaces it.
     */
    HashMap<Integer, ImageView> allDrowImages = new HashMap<>();
    public ExpandableAdapter(Context context, ArrayList<NavigationItem> header, HashMap<String, ArrayList<NavigationItem>> data) {
        this.mContext = context;
        this.header = header;
        this.data = data;
    }
    @Override
    public int getGroupCount() {
        return header.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found through the group's title, not its position.
        return data.get(header.get(groupPosition).getTitle()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return header.get(groupPosition).getTitle();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child's title string rather than the NavigationItem itself.
        return data.get(header.get(groupPosition).getTitle()).get(childPosition).getTitle();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are offset by 10, so child 0 has id 10; the group is not part of the id, so
        // the same id appears in every group that has that child position.
        return childPosition+10;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Group rows are inflated only when no recycled view is passed in; background, text
            // and icon are reset on every call.
            convertView = inflater.inflate(R.layout.expandable_group_item, parent, false);
        }
        if(isExpanded){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.selectGroupBackground));
        }
        else{
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.groupBackground));
        }
        TextView mTitle = (TextView) convertView.findViewById(R.id.data);
        ImageView img = (ImageView) convertView.findViewById(R.id.image);
        mTitle.setText(header.get(groupPosition).getTitle());
        img.setImageResource(header.get(groupPosition).getImage());
        // Records the icon view under the group position; getImage returns null for a position
        // never drawn.
        allDrowImages.put(groupPosition, img);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.expandable_child_item, parent, false);
        }
        TextView mTitle = (TextView) convertView.findViewById(R.id.data);
        ImageView img = (ImageView) convertView.findViewById(R.id.image);
        mTitle.setText(data.get(header.get(groupPosition).getTitle()).get(childPosition).getTitle());
        img.setImageResource(data.get(header.get(groupPosition).getTitle()).get(childPosition).getImage());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ImageView getImage(int position){
        return allDrowImages.get(position);
    }
}
