// Stand-in for the Firebase Realtime Database client: a small working in-memory tree. Only the members Battery Alert calls.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    // the tree lives in memory only; there is no disk cache to turn on or off
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(DatabaseReference.split(path));
    }
}
