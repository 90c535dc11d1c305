// Stand-in for Google Play services (a sign-in service, not rebuilt here):
// the failure handed to OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
