/*
 * Stand-in for the Firebase Realtime Database client (not served here). The tree is read from a
 * local JSON file: the system property "firebase.data", else the environment variable
 * FIREBASE_DATA, else src/main/db/firebase.json. Only the members that the app calls exist.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(null);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** The whole tree, read anew for each request as a server would answer its current data. */
    JsonElement readTree() throws Exception {
        String file = System.getProperty("firebase.data", System.getenv("FIREBASE_DATA"));
        if (file == null)
            file = "src/main/db/firebase.json";
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader);
        }
    }
}
