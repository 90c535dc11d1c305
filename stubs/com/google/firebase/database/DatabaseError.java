// Stand-in for the Firebase Realtime Database client: an error passed to onCancelled (the in-memory tree never cancels).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
