/*
 * Lists uploaded banner images, one row per BannerModel, loading each image with Picasso and
 * showing its upload date beneath it. The row count comes from the list passed in, which the
 * adapter holds by reference.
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

import com.lanvavik.demoAdmin.Models.BannerModel;
import com.lanvavik.demoAdmin.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdapter extends ArrayAdapter {
    Context mContext;
    ArrayList<BannerModel> allBanner;
    LayoutInflater inflater;

    public BannerAdapter(@NonNull Context context, ArrayList<BannerModel> logo) {
        // Only the layout reaches the superclass, so its own item list stays empty and counting
        // uses allBanner.
        super(context, R.layout.adapter_images);
        this.mContext = context;
        this.allBanner = logo;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allBanner.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a fresh row instead of reusing convertView.
        convertView = inflater.inflate(R.layout.adapter_images, parent, false);
        ImageView mLogo = (ImageView) convertView.findViewById(R.id.logo);
        TextView mUploadDate = (TextView) convertView.findViewById(R.id.uploadDate);

        BannerModel banner = allBanner.get(position);
        String url;
        // A null or blank path is swapped for a fixed non-empty string, so Picasso always receives
        // a path string it accepts; Picasso throws on an empty path string.
        if(banner.getImagePath() == null || banner.getImagePath().equals("")) url = "abc";
        else url = banner.getImagePath();
        Picasso.get().load(url).into(mLogo);
        mUploadDate.setText(banner.getDate());
        return convertView;
    }
}
