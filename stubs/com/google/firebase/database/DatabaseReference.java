// Stand-in for the Firebase Realtime Database client: reads, writes and listens on one in-memory JSON-like tree per process. Only the members Battery Alert calls.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * All references share one static tree that lasts only as long as the process, with no server,
 * disk or other devices behind it, unlike the Firebase database.
 */
public class DatabaseReference {

    // integer keys first in numeric order, then the other keys as strings
    static final Comparator<String> KEY_ORDER = Comparator
            .comparing((String key) -> !isIndex(key))
            .thenComparing(key -> isIndex(key) ? Long.parseLong(key) : 0L)
            .thenComparing(Comparator.naturalOrder());

    // the whole tree: nested maps with String, Long, Double, Boolean or List leaves; replaced, never changed in place
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    private final List<String> path;

    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static class Registration {

        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(pathString));
        return new DatabaseReference(childPath);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /**
     * The write, the changed listeners and the completion listener all run before this method
     * returns, with no server round trip; Firebase calls onComplete only after the server
     * acknowledges the write.
     */
    public void setValue(Object value, CompletionListener listener) {
        List<Registration> current = new ArrayList<>(registrations);
        List<Object> before = new ArrayList<>();
        for (Registration registration : current) {
            before.add(valueAt(registration.path));
        }
        root = put(root, 0, toTree(value));
        for (int i = 0; i < current.size(); i++) {
            Registration registration = current.get(i);
            Object now = valueAt(registration.path);
            if (!Objects.equals(before.get(i), now) && registrations.contains(registration)) {
                registration.listener.onDataChange(new DataSnapshot(now));
            }
        }
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        registrations.add(new Registration(path, listener));
        // The first snapshot is delivered inside this call, before it returns, whereas Firebase
        // delivers it later on the main thread.
        listener.onDataChange(new DataSnapshot(valueAt(path)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(valueAt(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    // everything is already in memory, so there is nothing to keep synced
    public void keepSynced(boolean keepSynced) {
    }

    static List<String> split(String pathString) {
        List<String> parts = new ArrayList<>();
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    private static boolean isIndex(String key) {
        return key.matches("0|-?[1-9][0-9]{0,8}");
    }

    private static Object valueAt(List<String> at) {
        Object node = root;
        for (String key : at) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // a copy of node with value at path[depth..]; empty maps are dropped
    private Object put(Object node, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(depth);
        putChild(copy, key, put(copy.get(key), depth + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child == null) {
            node.remove(key);
        } else {
            node.put(key, child);
        }
    }

    // a POJO becomes a map of its public fields; numbers become Long or Double
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toTree(item));
            }
            return list.isEmpty() ? null : list;
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            // Only public instance fields are read and getters are ignored, unlike Firebase, which
            // also serializes through getter methods.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        putChild(node, field.getName(), toTree(field.get(value)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }
}
