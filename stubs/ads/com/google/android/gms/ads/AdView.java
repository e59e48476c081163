/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. It never fills an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot that stays empty, so it takes no room. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK requests an ad here and fills the banner once one loads.
     */
    public void loadAd(AdRequest request) {}
}
