/*
 * Stand-in for the Firebase Realtime Database client (firebase-database 19.x), which is not served
 * here: the database is a server. Only the members that this app calls. The database is the JSON
 * document in the file named by the system property "firebase.database.json"; a read loads that
 * file when it is asked for and reports on the main thread, as the real client does.
 */
package com.google.firebase.database;

import org.json.JSONObject;

/** The value at one place of the document: a JSONObject, a JSON leaf, or null when absent. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The snapshot at a path below this one; "a/b" goes down two levels. */
    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return new DataSnapshot(node);
    }

    /** The value as the given type, or null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
