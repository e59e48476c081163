/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. It never fills an ad. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
