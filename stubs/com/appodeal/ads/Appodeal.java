// Stand-in for the Appodeal ad service: the ad types passed to initialize count as loaded,
// and show logs each ad under the tag "Appodeal" and calls the interstitial callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {

    private static final int INTERSTITIAL = 1;
    private static int cargados;
    private static InterstitialCallbacks callbacks;

    public static void initialize(Activity activity, String appKey, int tipos) {
        cargados |= tipos;
    }

    public static boolean isLoaded(int tipos) {
        return (cargados & tipos) == tipos;
    }

    public static boolean show(Activity activity, int tipos) {
        Log.i("Appodeal", "anuncio " + tipos);
        if ((tipos & INTERSTITIAL) != 0 && callbacks != null) {
            callbacks.onInterstitialShown();
            callbacks.onInterstitialClosed();
        }
        return true;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks interstitialCallbacks) {
        callbacks = interstitialCallbacks;
    }
}
