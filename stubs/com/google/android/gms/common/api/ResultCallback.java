// Stand-in for Google Play services (a sign-in service, not rebuilt here):
// the callback of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
