/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. It never fills an ad. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads, so isLoaded() stays false and show() never shows. */
public final class InterstitialAd {
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    /**
     * The listener is dropped, so its callbacks never run; the SDK calls them as an ad loads,
     * opens and closes.
     */
    public void setAdListener(AdListener adListener) {}

    public void loadAd(AdRequest request) {}

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
