// Stand-in for Firebase Realtime Database (not served here): an immutable copy of the data at a
// location (or of a query's matching children), taken when the callback was posted.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** path may hold several segments separated by '/'. */
    public DataSnapshot child(String path) {
        String[] segments = Query.join(new String[0], path);
        Object node = value;
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(segments.length == 0 ? key : segments[segments.length - 1], node);
    }

    /** null when nothing is stored; a Map (a fresh copy) for a subtree; else the stored value. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public String getKey() {
        return key;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
