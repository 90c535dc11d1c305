/*
 * Hands out one Firebase Realtime Database instance with disk persistence on, plus cached
 * references to the users, our_applications and about nodes. Every entry point runs the
 * null-guarded init first, so setPersistenceEnabled is called once and before any reference is
 * taken, as Firebase requires. The user methods read, write and toggle offline sync for one child
 * of users keyed by id.
 */
package velvarel.batteryalert.controller;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.niw.utility.DebugLog;

import velvarel.batteryalert.model.User;

public final class FireBaseHelper {

    private static FireBaseHelper fireBaseHelper;
    private static FirebaseDatabase database;
    private static DatabaseReference databaseReferenceUsers;
    private static DatabaseReference databaseReferenceOurApplications;
    private static DatabaseReference databaseReferenceAbout;

    private FireBaseHelper() {
    }

    public static FireBaseHelper getInstance() {
        if (fireBaseHelper == null)
            fireBaseHelper = new FireBaseHelper();
        // Runs on every call; the null check inside makes later calls do nothing.
        initFirebaseDatabase();
        return fireBaseHelper;
    }

    private static void initFirebaseDatabase() {
        if (database == null) {
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
        }
    }

    private static void initDatabaseReferenceUser() {
        FireBaseHelper.initFirebaseDatabase();
        if (databaseReferenceUsers == null)
            databaseReferenceUsers = database.getReference("users");
    }

    private static void initDatabaseReferenceOurApplication() {
        FireBaseHelper.initFirebaseDatabase();
        if (databaseReferenceOurApplications == null) {
            databaseReferenceOurApplications = database.getReference("our_applications");
            // Keeps this node's data synced in the local cache even with no listener attached.
            databaseReferenceOurApplications.keepSynced(true);
        }

    }

    private static void initDatabaseReferenceAbout() {
        FireBaseHelper.initFirebaseDatabase();
        if (databaseReferenceAbout == null) {
            databaseReferenceAbout = database.getReference("about");
        }

    }

    public DatabaseReference getDatabaseReferenceUsers() {
        initDatabaseReferenceUser();
        return databaseReferenceUsers;
    }

    public DatabaseReference getDatabaseReferenceOurApplication() {
        initDatabaseReferenceOurApplication();
        return databaseReferenceOurApplications;
    }

    public DatabaseReference getDatabaseReferenceAbout() {
        initDatabaseReferenceAbout();
        return databaseReferenceAbout;
    }

    public void saveUserProfile(User user, DatabaseReference.CompletionListener completionListener) {
        FireBaseHelper.initDatabaseReferenceUser();
        // Writes the whole User under its id, replacing that child; the listener reports success
        // or failure.
        databaseReferenceUsers.child(user.id).setValue(user, completionListener);
    }

    public void isValidateUser(String id, ValueEventListener valueEventListener) {
        FireBaseHelper.initDatabaseReferenceUser();
        try {
            // Reads the user once, then keeps that child synced; disableSynced turns the sync off
            // again.
            databaseReferenceUsers.child(id).addListenerForSingleValueEvent(valueEventListener);
            databaseReferenceUsers.child(id).keepSynced(true);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void disableSynced(String id) {
        try {
            FireBaseHelper.initDatabaseReferenceUser();
            databaseReferenceUsers.child(id).keepSynced(false);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
