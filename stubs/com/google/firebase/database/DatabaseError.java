// Stand-in for Firebase Realtime Database (not served here): the error given to onCancelled or
// to a completion listener. The in-process database never fails, so it makes none itself.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
