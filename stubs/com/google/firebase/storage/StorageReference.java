// Stand-in for Firebase Storage (not served here): a path in the storage folder (system property
// firebase.storage.dir, default <java.io.tmpdir>/firebase-storage). The download URL is the
// stored file's file: URI. Task listeners run on the main looper (play-services-tasks default).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** path may hold several segments separated by '/'. */
    public StorageReference child(String path) {
        String joined = this.path.isEmpty() ? path : this.path + "/" + path;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Writes the file now; the task is complete when it is returned. */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** The stored file's file: URI, or a failed task when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }

    private File file() {
        String dir = System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new File(dir, path);
    }
}
