// Stand-in for Firebase Realtime Database (not served here): a location of the in-process tree,
// optionally filtered with orderByChild(..).equalTo(..). Results are in key order; listener
// callbacks are posted to the main looper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String[] path;
    final String orderBy;
    final String equalTo;

    Query(FirebaseDatabase database, String[] path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String name) {
        return new Query(database, path, name, equalTo);
    }

    /** Children whose child orderBy, as text, equals value. */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database.root) {
            snapshot = snapshot();
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Called now and after every change of this location's data, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addPersistent(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removePersistent(this, listener);
    }

    /** The current data of this query (caller holds the lock on the tree). */
    DataSnapshot snapshot() {
        String key = path.length == 0 ? null : path[path.length - 1];
        Object value = database.read(path);
        if (orderBy != null && equalTo != null) {
            Map<String, Object> matches = new TreeMap<>();
            if (value instanceof Map) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    Object child = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderBy) : null;
                    if (child != null && child.toString().equals(equalTo)) {
                        matches.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            value = matches.isEmpty() ? null : matches;
        }
        return new DataSnapshot(key, value);
    }

    boolean sameQuery(Query other) {
        return Arrays.equals(path, other.path)
                && (orderBy == null ? other.orderBy == null : orderBy.equals(other.orderBy))
                && (equalTo == null ? other.equalTo == null : equalTo.equals(other.equalTo));
    }

    static String[] join(String[] path, String child) {
        List<String> segments = new ArrayList<>(Arrays.asList(path));
        for (String segment : child.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }
}
