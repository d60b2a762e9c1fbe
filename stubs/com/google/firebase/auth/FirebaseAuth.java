// Stand-in for Firebase's sign-in service: Principal only declares fields of these types.
package com.google.firebase.auth;

public class FirebaseAuth {

    public interface AuthStateListener {
    }
}
