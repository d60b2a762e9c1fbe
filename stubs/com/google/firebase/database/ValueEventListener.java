// Stand-in for Firebase's ValueEventListener, heard by the in-memory FirebaseDatabase.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
