// Stand-in for Realm 3's API (not served at this version): called with fresh results after each committed change.
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T element);
}
