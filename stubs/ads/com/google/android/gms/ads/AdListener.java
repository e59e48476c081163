/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. It never fills an ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
}
