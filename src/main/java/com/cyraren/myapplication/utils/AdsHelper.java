/*
 * Holds a single Google Mobile Ads interstitial ad reference.
 */
package com.cyraren.myapplication.utils;

import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {

    private InterstitialAd mInterstitialAd;
}
