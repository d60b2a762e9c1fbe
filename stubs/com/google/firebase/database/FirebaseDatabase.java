// Stand-in for Firebase's realtime database, which can't be had here: a small working
// in-memory replacement that keeps one value per path for the life of the process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instancia = new FirebaseDatabase();
    final Map<String, Object> valores = new HashMap<>();
    final Map<String, List<ValueEventListener>> oyentes = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instancia;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
