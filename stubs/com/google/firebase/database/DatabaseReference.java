// Stand-in for Firebase Realtime Database (not served here): a reference to one location of the
// in-process tree. Writes apply at once; value listeners and completion listeners are posted to
// the main looper.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, null);
    }

    /** path may hold several segments separated by '/'. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, join(this.path, path));
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Sets value here (a Map becomes a subtree, null removes). */
    public void setValue(Object value) {
        write(null, new String[][] {path}, new Object[] {value});
    }

    public void removeValue() {
        removeValue(null);
    }

    public void removeValue(CompletionListener listener) {
        write(listener, new String[][] {path}, new Object[] {null});
    }

    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    /** Merges: each key (it may be a path with '/') is set, other children stay. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        String[][] paths = new String[update.size()][];
        Object[] values = new Object[update.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths[i] = join(path, entry.getKey());
            values[i] = entry.getValue();
            i++;
        }
        write(listener, paths, values);
    }

    private void write(final CompletionListener listener, String[][] paths, Object[] values) {
        synchronized (database.root) {
            for (int i = 0; i < paths.length; i++) {
                database.write(paths[i], values[i]);
            }
            database.changed();
        }
        if (listener != null) {
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    /** Like Firebase's push ids: 8 characters of time in milliseconds, then 12 random ones. */
    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
