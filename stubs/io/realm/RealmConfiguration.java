// Stand-in for Realm 3's API (not served at this version): the configuration the app builds. Only the members Battery Alert calls.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    /**
     * Unlike Realm, which throws when Realm.init has not been called before a configuration is
     * built, this builder needs no init.
     */
    public static class Builder {

        // the store lives in memory only, so there is never an old schema to migrate or delete
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
