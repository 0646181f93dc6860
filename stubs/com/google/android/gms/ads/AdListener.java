// Stand-in for the Google Mobile Ads SDK: no ad is ever served here.
package com.google.android.gms.ads;

/** Hears about ad events; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
