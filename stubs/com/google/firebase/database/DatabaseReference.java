/*
 * Stand-in for the Firebase Realtime Database client (firebase-database 19.x), which is not served
 * here: the database is a server. Only the members that this app calls. The database is the JSON
 * document in the file named by the system property "firebase.database.json"; a read loads that
 * file when it is asked for and reports on the main thread, as the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private static final String DOCUMENT_PROPERTY = "firebase.database.json";

    DatabaseReference() {
    }

    /**
     * Reads the document once and reports it to the listener on the main thread: onDataChange
     * with the root snapshot, or onCancelled when the property is unset or the file cannot be
     * read as a JSON object.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        String path = System.getProperty(DOCUMENT_PROPERTY);
        try {
            if (path == null) {
                throw new IllegalStateException("system property " + DOCUMENT_PROPERTY + " is not set");
            }
            final JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            mainThread.post(() -> listener.onDataChange(new DataSnapshot(root)));
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError(e.toString());
            mainThread.post(() -> listener.onCancelled(error));
        }
    }
}
