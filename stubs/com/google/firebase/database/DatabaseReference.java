/*
 * Stand-in for Firebase's DatabaseReference: a path in the local JSON tree of FirebaseDatabase.
 * Listeners get the node's snapshot on the main thread, as the real client delivers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path == null ? name : path + "/" + name);
    }

    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        deliver(listener);
        return listener;
    }

    /** The local tree never changes after the one delivery at adding, so there is nothing left to stop. */
    public void removeEventListener(ValueEventListener listener) {
    }

    private void deliver(final ValueEventListener listener) {
        JsonElement node;
        try {
            node = FirebaseDatabase.getInstance().readTree();
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseError(e.toString()));
                }
            });
            return;
        }
        if (path != null)
            for (String name : path.split("/"))
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
        final DataSnapshot snapshot = new DataSnapshot(node);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
