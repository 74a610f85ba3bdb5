// Stand-in for Firebase Instance ID (not served here): the device's push token. It exists from
// the start; deleteInstanceId drops it, and the next getToken (null) starts a new one, as the
// real service does.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token = newToken();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The current token, or null while a new one is being made after deleteInstanceId. */
    public synchronized String getToken() {
        String current = token;
        if (current == null) {
            token = newToken();
        }
        return current;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }

    private static String newToken() {
        return "stub-" + UUID.randomUUID().toString().replace("-", "");
    }
}
