// Stand-in for Firebase Storage (not served here): holds only the upload result type.
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
    }
}
