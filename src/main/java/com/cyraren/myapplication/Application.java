/*
 * Holds app-wide state as statics: a Volley request queue built once when the process starts, and
 * an interstitial ad that is shown only on a fixed share of showInterstitial calls. The ad must be
 * handed in through setInterstitialAd before it can appear.
 */
package com.cyraren.myapplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.InterstitialAd;

public class Application extends android.app.Application {
    private static RequestQueue requestQueue;

    private static final int INTERSTITIAL_FREQUENCY = 4;

    private static int interstitialCounter = 0;
    private static InterstitialAd interstitialAd = null;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void setInterstitialAd(InterstitialAd interstitialAd) {
        Application.interstitialAd = interstitialAd;
    }

    public static void showInterstitial() {
        try {
            // The counter runs 0 to 4 and then wraps, so the ad shows on the fifth call and every
            // fifth call after that. Calls one to four see 0 to 3. Call five sees 4, shows the ad
            // if one is loaded, and the counter goes to 5, which resets it to 0. The finally block
            // still advances the counter if show throws.
            if (interstitialCounter == INTERSTITIAL_FREQUENCY && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } finally {
            interstitialCounter++;

            if (interstitialCounter > INTERSTITIAL_FREQUENCY) {
                interstitialCounter = 0;
            }
        }

    }
}
