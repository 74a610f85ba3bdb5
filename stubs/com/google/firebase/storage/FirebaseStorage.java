// Stand-in for Firebase Storage (not served here): files are kept in a folder of this machine,
// named by the system property firebase.storage.dir (default <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
