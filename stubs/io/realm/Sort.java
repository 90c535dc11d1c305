// Stand-in for Realm 3's API (not served at this version): sort order for findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
