// Stand-in for the Firebase value listener: hears a snapshot of the data, or why reading failed.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
