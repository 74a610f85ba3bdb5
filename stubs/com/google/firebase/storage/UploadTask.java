// Stand-in for Firebase Storage (not served here): holds only the upload result type.
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {

        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        /** The reference the bytes were stored at. */
        public StorageReference getStorage() {
            return storage;
        }
    }
}
