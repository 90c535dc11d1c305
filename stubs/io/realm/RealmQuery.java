// Stand-in for Realm 3's API (not served at this version): filters and sorts the in-memory store by public field. Only the members Battery Alert calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = field(fieldName);
        // Here a field of another type simply matches no object, whereas Realm rejects such a
        // query with a type-mismatch exception.
        conditions.add(object -> Objects.equals(read(field, object), value));
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        Field field = field(fieldName);
        conditions.add(object -> compareNumber(read(field, object), value) > 0);
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        Field field = field(fieldName);
        conditions.add(object -> compareNumber(read(field, object), value) <= 0);
        return this;
    }

    // both ends included
    public RealmQuery<E> between(String fieldName, long from, long to) {
        Field field = field(fieldName);
        conditions.add(object -> compareNumber(read(field, object), from) >= 0
                && compareNumber(read(field, object), to) <= 0);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, conditions, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<E> order = (a, b) -> compare(read(field, a), read(field, b));
        return new RealmResults<>(realm, clazz, conditions, sortOrder == Sort.DESCENDING ? order.reversed() : order);
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(String name) {
        try {
            // Only public fields are found by reflection; Realm resolves names from its schema, so
            // private fields and dotted link paths work there but throw here.
            return clazz.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName(), e);
        }
    }

    private static int compareNumber(Object value, long bound) {
        Number number = (Number) value;
        if (number instanceof Double || number instanceof Float) {
            return Double.compare(number.doubleValue(), bound);
        }
        return Long.compare(number.longValue(), bound);
    }

    // nulls first
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
