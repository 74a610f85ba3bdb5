// Stand-in for Firebase Auth (not served here): the app only signs out; a flag records it.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private boolean signedOut;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        signedOut = true;
    }
}
