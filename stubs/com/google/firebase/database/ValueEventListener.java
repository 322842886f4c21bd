/*
 * Stand-in for the Firebase Realtime Database client (firebase-database 19.x), which is not served
 * here: the database is a server. Only the members that this app calls. The database is the JSON
 * document in the file named by the system property "firebase.database.json"; a read loads that
 * file when it is asked for and reports on the main thread, as the real client does.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
