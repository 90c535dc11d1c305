// Stand-in for Realm 3's API (not served at this version): base class of the stored model classes.
package io.realm;

public abstract class RealmObject {
}
