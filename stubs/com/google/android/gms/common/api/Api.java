// Stand-in for Google Play services (a sign-in service, not rebuilt here):
// names an API for GoogleApiClient.Builder.addApi, typed by its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
