/*
 * Stand-in for Cloudinary's UploadRequest (see MediaManager): stores the image under
 * <image host>/<upload preset>/ and answers its address under "url".
 */
package com.cloudinary.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * dispatch() copies the image on a new thread and posts onStart, then onSuccess or onError, to the
 * main looper, so callers see them only after the main looper runs.
 */
public class UploadRequest {
    private final MediaManager manager;
    private final Uri uri;
    private String preset = "";
    private UploadCallback callback;

    UploadRequest(MediaManager manager, Uri uri) {
        this.manager = manager;
        this.uri = uri;
    }

    public UploadRequest unsigned(String uploadPreset) {
        preset = uploadPreset == null ? "" : uploadPreset;
        return this;
    }

    public UploadRequest callback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public String dispatch() {
        final String requestId = UUID.randomUUID().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onStart(requestId);
                    }
                });
                try {
                    File folder = new File(System.getProperty("cloudinary.dir",
                            new File(System.getProperty("java.io.tmpdir"), "image-host").getPath()), preset);
                    folder.mkdirs();
                    File file = new File(folder, requestId + ".jpg");
                    try (InputStream in = manager.context.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        if (in == null) throw new java.io.IOException("Cannot read " + uri);
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    final Map<String, Object> result = new HashMap<>();
                    // The result carries only "url", a file: address, where Cloudinary's result
                    // also holds fields such as public_id and secure_url.
                    result.put("url", Uri.fromFile(file).toString());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSuccess(requestId, result);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure is reported as FILE_DOES_NOT_EXIST, whatever its
                            // cause.
                            if (callback != null) callback.onError(requestId, new ErrorInfo(ErrorInfo.FILE_DOES_NOT_EXIST, e.toString()));
                        }
                    });
                }
            }
        }).start();
        return requestId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
