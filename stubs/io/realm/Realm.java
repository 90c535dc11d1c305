// Stand-in for Realm 3's API (not served at this version): a small working in-memory store. Only the members Battery Alert calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    // one store per process: class -> primary key -> object, in insertion order
    private static final Map<Class<?>, Map<Object, RealmObject>> store = new LinkedHashMap<>();
    // results that have change listeners
    private static final List<RealmResults<?>> watched = new ArrayList<>();
    private static RealmConfiguration defaultConfiguration;
    private static boolean inTransaction;

    public interface Transaction {

        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Change listeners run inside this call as soon as the transaction ends, not later on the
     * looper as in Realm.
     */
    public void executeTransaction(Transaction transaction) {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
        for (RealmResults<?> results : new ArrayList<>(watched)) {
            results.notifyListeners();
        }
    }

    // runs at once on the calling thread (the app passes no callbacks)
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /**
     * The store keeps the same object passed in, so later changes to it appear in the store
     * without a transaction; Realm returns a separate managed copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        objectsOf(object.getClass()).put(primaryKey(object), object);
        return object;
    }

    <E> List<E> all(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        for (RealmObject object : objectsOf(clazz).values()) {
            objects.add(clazz.cast(object));
        }
        return objects;
    }

    void delete(RealmObject object) {
        objectsOf(object.getClass()).values().remove(object);
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static void watch(RealmResults<?> results) {
        watched.add(results);
    }

    static void unwatch(RealmResults<?> results) {
        watched.removeIf(r -> r == results);
    }

    private static Map<Object, RealmObject> objectsOf(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    private static Object primaryKey(RealmObject object) {
        // Only public fields are searched, whereas Realm honours @PrimaryKey on private fields
        // too.
        for (Field field : object.getClass().getFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.read(field, object);
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey field");
    }
}
