// Stand-in for Realm 3's API (not served at this version): a snapshot of the objects a query matched. Only the members Battery Alert calls.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions;
    private final Comparator<E> order;
    private final List<E> items = new ArrayList<>();
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    /**
     * Matches are copied once and never refresh, unlike Realm's live results; listeners receive a
     * new results object rather than this one updated.
     */
    RealmResults(Realm realm, Class<E> clazz, List<Predicate<E>> conditions, Comparator<E> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = new ArrayList<>(conditions);
        this.order = order;
        for (E object : realm.all(clazz)) {
            if (this.conditions.stream().allMatch(condition -> condition.test(object))) {
                items.add(object);
            }
        }
        if (order != null) {
            items.sort(order);
        }
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        for (E object : items) {
            realm.delete(object);
        }
        boolean deleted = !items.isEmpty();
        items.clear();
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (listeners.isEmpty()) {
            Realm.watch(this);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            Realm.unwatch(this);
        }
    }

    // the same query run again against the store as it is now
    void notifyListeners() {
        RealmResults<E> fresh = new RealmResults<>(realm, clazz, conditions, order);
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(fresh);
        }
    }
}
