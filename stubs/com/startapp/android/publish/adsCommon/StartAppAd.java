// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here):
// the ad switches the app turns off; there are no ads to turn off.
package com.startapp.android.publish.adsCommon;

public class StartAppAd {

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }
}
