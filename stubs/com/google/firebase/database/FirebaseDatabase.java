// Stand-in for Firebase Realtime Database, the community server: one in-process tree of maps, lists and plain
// values that starts with the server's settings (config) and no users or posts; every change reaches the value
// listeners on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the whole tree in memory for this process only, with no server or sync, and starts it from
 * the seeded config. Unlike Firebase, onCancelled is never called, push keys are a dash, the
 * 13-digit millisecond time and a 3-digit counter rather than Firebase's 20-character ids,
 * getValue fills only public fields and ignores getters and setters, and reset() has no
 * counterpart in the Firebase API.
 */
public class FirebaseDatabase {
    private static final String SEED = "{'config':{'leaderBoardActive':true,'leaderBoardMaintenanceMessage':'','notificationTtlDays':30,"
            + "'hashTagCategory':[{'type':1,'name':'Fun','hashTagList':['meme','troll','funny']},"
            + "{'type':1,'name':'Photo','hashTagList':['frame','sticker','selfie']},{'type':0,'name':'Staff','hashTagList':['news']}]}}";

    private static FirebaseDatabase instance;
    private Map<String, Object> root;
    /** Registered value listeners: {path, listener}. */
    private final List<Object[]> listeners = new ArrayList<>();
    private long lastPushTime;
    private int pushCount;

    @SuppressWarnings("unchecked")
    private FirebaseDatabase() {
        try {
            root = (Map<String, Object>) fromJson(new JSONObject(SEED.replace('\'', '"')));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** For tests: the next getInstance() starts again from the seed, without listeners. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Keys that sort in the order they were made (push ids). */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format(Locale.US, "-%013d%03d", now, pushCount);
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return toData(node);
    }

    /** Stores a copy of value at path (null deletes it) and tells every listener above, at or below it. */
    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Object data = toData(value);
        List<String> keys = segments(path);
        if (keys.isEmpty()) {
            root = data instanceof Map ? (Map<String, Object>) data : new TreeMap<String, Object>();
        } else {
            Map<String, Object> node = root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            if (data == null) {
                node.remove(keys.get(keys.size() - 1));
            } else {
                node.put(keys.get(keys.size() - 1), data);
            }
        }
        for (Object[] registration : listeners) {
            String other = (String) registration[0];
            if (other.isEmpty() || path.isEmpty() || other.equals(path) || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                deliver(other, (ValueEventListener) registration[1], false);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        if (!once) {
            listeners.add(new Object[]{path, listener});
        }
        deliver(path, listener, once);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i; (i = indexOf(path, listener)) >= 0; ) {
            listeners.remove(i);
        }
    }

    private synchronized int indexOf(String path, ValueEventListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i)[0].equals(path) && listeners.get(i)[1] == listener) {
                return i;
            }
        }
        return -1;
    }

    /** Posts the node's value as it is when the main looper gets to it. */
    private void deliver(final String path, final ValueEventListener listener, final boolean once) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (once || indexOf(path, listener) >= 0) {
                    List<String> keys = segments(path);
                    listener.onDataChange(new DataSnapshot(keys.isEmpty() ? null : keys.get(keys.size() - 1), read(path)));
                }
            }
        });
    }

    private static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Plain data (maps, lists, strings, numbers, booleans) of a value; objects give their public, non-transient fields. */
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toData(item));
            }
            return list;
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    putData(map, String.valueOf(e.getKey()), e.getValue());
                }
            } else {
                for (Field f : value.getClass().getFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        putData(map, f.getName(), f.get(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    private static void putData(Map<String, Object> map, String key, Object value) {
        Object data = toData(value);
        if (data != null) {
            map.put(key, data);
        }
    }

    /** The value of the given type made from plain data: public fields are filled by name. */
    @SuppressWarnings("unchecked")
    static Object fromData(Object data, Type type) {
        if (data == null) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (List.class.isAssignableFrom(raw)) {
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object item : data instanceof Map ? ((Map<?, ?>) data).values() : (Collection<?>) data) {
                list.add(fromData(item, element));
            }
            return list;
        }
        if (data instanceof Number) {
            Number n = (Number) data;
            if (raw == int.class || raw == Integer.class) {
                return n.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return n.longValue();
            }
            return n;
        }
        if (!(data instanceof Map) || raw == Object.class || Map.class.isAssignableFrom(raw)) {
            return data;
        }
        try {
            Object value = raw.getDeclaredConstructor().newInstance();
            for (Field f : raw.getFields()) {
                Object fieldValue = fromData(((Map<String, Object>) data).get(f.getName()), f.getGenericType());
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && fieldValue != null) {
                    f.set(value, fieldValue);
                }
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + raw.getName(), e);
        }
    }
}
