// Stand-in for Google Play billing (a payment service, not rebuilt here): only the type
// DonateView keeps; no billing service is ever bound, so asInterface gives null.
package com.android.vending.billing;

import android.os.IBinder;

public interface IInAppBillingService {
    abstract class Stub {
        public static IInAppBillingService asInterface(IBinder binder) {
            return null;
        }
    }
}
