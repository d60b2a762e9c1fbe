// Stand-in for Firebase's DatabaseReference: one path of the in-memory FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;

public class DatabaseReference {

    private final FirebaseDatabase base;
    private final String ruta;

    DatabaseReference(FirebaseDatabase base, String ruta) {
        this.base = base;
        this.ruta = ruta;
    }

    public DatabaseReference child(String hijo) {
        return new DatabaseReference(base, ruta + "/" + hijo);
    }

    public void setValue(Object valor) {
        // whole numbers come back as Long, as the real service gives them
        if (valor instanceof Integer || valor instanceof Short || valor instanceof Byte) {
            valor = ((Number) valor).longValue();
        }
        base.valores.put(ruta, valor);
        for (ValueEventListener oyente : new ArrayList<>(base.oyentes.getOrDefault(ruta, new ArrayList<>()))) {
            oyente.onDataChange(new DataSnapshot(valor));
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener oyente) {
        base.oyentes.computeIfAbsent(ruta, r -> new ArrayList<>()).add(oyente);
        // Calls the listener at once, inside this call, unlike Firebase, which delivers values
        // later on the main thread.
        oyente.onDataChange(new DataSnapshot(base.valores.get(ruta)));
        return oyente;
    }

    public void removeEventListener(ValueEventListener oyente) {
        base.oyentes.getOrDefault(ruta, new ArrayList<>()).remove(oyente);
    }
}
