/*
 * Stand-in for the Cloudinary Android uploader, whose uploads go to the vendor's servers through a
 * job library that the host does not run. An upload copies the image's bytes into a local folder
 * that stands in for the image host: the system property "cloudinary.dir", else the folder
 * "image-host" under java.io.tmpdir.
 */
package com.cloudinary.android;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class MediaManager {
    private static MediaManager instance;
    final Context context;

    private MediaManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context, Map config) {
        if (instance == null)
            instance = new MediaManager(context);
    }

    public static MediaManager get() {
        if (instance == null)
            throw new IllegalStateException("Must call init() before accessing Cloudinary.");
        return instance;
    }

    public UploadRequest upload(Uri uri) {
        return new UploadRequest(this, uri);
    }
}
