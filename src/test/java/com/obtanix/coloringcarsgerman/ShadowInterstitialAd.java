package com.obtanix.coloringcarsgerman;

import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * An interstitial that has loaded; it counts how often it is shown.
 */
@Implements(InterstitialAd.class)
public class ShadowInterstitialAd {

    static int shown;

    @Implementation
    protected boolean isLoaded() {
        return true;
    }

    @Implementation
    protected void show() {
        shown++;
    }
}
