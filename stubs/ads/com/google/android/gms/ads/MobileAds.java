/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. It never fills an ad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    /** Completes at once: there are no ad networks to start. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The SDK calls back later, with a status that maps each ad adapter to its state.
        listener.onInitializationComplete(new InitializationStatus() {});
    }
}
