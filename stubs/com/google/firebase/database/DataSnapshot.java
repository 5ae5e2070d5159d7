// Stand-in for a Firebase snapshot: one node's key and value (null when the node does not exist).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    public DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The value as an object of the given class, its public fields filled from the node's children. */
    public <T> T getValue(Class<T> type) {
        return type.cast(FirebaseDatabase.fromData(value, type));
    }

    /** The child nodes in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // A list value gives no children here, unlike Firebase, which gives its items as children
        // keyed 0, 1, 2 and so on.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
