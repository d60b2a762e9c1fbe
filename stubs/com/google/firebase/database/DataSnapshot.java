// Stand-in for Firebase's DataSnapshot: the value at a path of the in-memory FirebaseDatabase.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object valor;

    DataSnapshot(Object valor) {
        this.valor = valor;
    }

    public Object getValue() {
        return valor;
    }
}
