// Stand-in for Firebase Realtime Database (not served here): receiver of value events.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
