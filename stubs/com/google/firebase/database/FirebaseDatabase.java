// Stand-in for Firebase Realtime Database (not served here): client and server in one, in
// process. One shared in-memory tree of maps; the first tree is read from the JSON file named by
// the system property firebase.database.seed (default stubs/database.json). Callbacks are posted
// to the main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The whole tree; also the lock for the tree and the listener list. */
    final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.loadSeed();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    private void loadSeed() {
        File file = new File(System.getProperty("firebase.database.seed", "stubs/database.json"));
        if (!file.isFile()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Object tree = fromJson(new JSONObject(text));
            if (tree instanceof Map) {
                root.putAll((Map<String, Object>) tree);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read database seed " + file, e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = fromJson(object.get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < array.length(); i++) {
                Object value = fromJson(array.get(i));
                if (value != null) {
                    map.put(String.valueOf(i), value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json;
    }

    // ---- tree access (callers hold the lock on root) ----

    /** A copy of the value at path: maps are copied deeply, null when nothing is stored. */
    Object read(String[] path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    /** Stores value at path (null or an empty map removes it); empty parents disappear. */
    void write(String[] path, Object value) {
        value = copy(value);
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            parents.add(node);
            Object next = node.get(path[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(path[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(path[path.length - 1]);
            for (int i = path.length - 2; i >= 0 && node.isEmpty(); i--) {
                node = parents.get(i);
                node.remove(path[i]);
            }
        } else {
            node.put(path[path.length - 1], value);
        }
    }

    /** Deep copy of a stored value; maps become sorted maps, null entries and empty maps vanish. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                map.put(String.valueOf(entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    // ---- listeners ----

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void addPersistent(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        synchronized (root) {
            registrations.add(registration);
            registration.deliver(query.snapshot());
        }
    }

    void removePersistent(Query query, ValueEventListener listener) {
        synchronized (root) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.query.sameQuery(query)) {
                    it.remove();
                }
            }
        }
    }

    /** After a write (lock held): every persistent listener whose data changed gets a new snapshot. */
    void changed() {
        for (Registration registration : registrations) {
            DataSnapshot snapshot = registration.query.snapshot();
            Object value = snapshot.value;
            if (value == null ? registration.last != null : !value.equals(registration.last)) {
                registration.deliver(snapshot);
            }
        }
    }

    private class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(final DataSnapshot snapshot) {
            last = snapshot.value;
            post(new Runnable() {
                @Override
                public void run() {
                    boolean active;
                    synchronized (root) {
                        active = registrations.contains(Registration.this);
                    }
                    if (active) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        }
    }
}
