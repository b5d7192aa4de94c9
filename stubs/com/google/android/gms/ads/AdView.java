/*
 * Stand-in for Google Mobile Ads' AdView: the ad service is not rebuilt here. It is a plain view
 * that the layout holds where the banner goes; loadAd fetches and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skips the library's required ad size and unit ID check.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
