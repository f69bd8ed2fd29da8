/*
 * Keeps one interstitial ad for the whole process and reloads it after each close, so another ad
 * is usually ready when showInterstitial is called. Load successes, failures and openings are
 * reported as Flurry events. The failure and show counters add up over the life of the singleton
 * and are never reset.
 */
package com.obtanix.coloringcarsgerman.util;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;

import java.util.HashMap;
import java.util.Map;

public class InterstitialManager {

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static InterstitialManager singleton;
    private static final String LOG = "interst_log";
    private InterstitialAd interstitialAd;
    /**
     * Counts each failed load and is sent with every failure event, giving a running total.
     */
    private int failedCounter;
    private int flurryCounter;
    private InterstitialManager(Context context) {
        createInterstitial(context);
    }

    public static InterstitialManager getInstance(Context context) {
        if (singleton == null) {
            singleton = new InterstitialManager(context);
        }
        return singleton;
    }

    private void createInterstitial(Context context) {
        if (interstitialAd==null) {

            interstitialAd = new InterstitialAd(context);
                // The ad unit comes from a string resource, and the first request goes out at
                // once, before any show is asked for.
                interstitialAd.setAdUnitId(context.getString(R.string.INTERSTITIAL_AD_UNIT_ID));

            requestInterstitial();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    FlurryAgent.logEvent("ad_interstitial_load_success");
                }

                @Override
                public void onAdFailedToLoad(int i) {// Обработчик неуспешной загрузки
                    Log.i(LOG, "onAdFailedToLoad - " + i);
                    failedCounter++;
                    Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("failed_id", String.valueOf(i));
                    errorParams.put("failed_counter", String.valueOf(failedCounter));
                    FlurryAgent.logEvent("ad_interstitial_load_failed", errorParams);
                }

                @Override
                public void onAdClosed() {// Обработчик закрытия полноэкрана
                    // Preloads the next ad as soon as the shown one is closed.
                    requestInterstitial();
                }

                @Override
                public void onAdOpened() {// Обработчик показа полноэкрана
                    super.onAdOpened();
                    flurryCounter++;
                    Map<String, String> params = new HashMap<>();
                    params.put("interstitialCounter", String.valueOf(flurryCounter));
                    FlurryAgent.logEvent("Interstitial_Show", params);
                }
            });
        }
    }

    /**
     * Builds the request from the application's shared ad request, which carries any consent
     * settings it holds.
     */
    private void requestInterstitial() {

        Log.i(LOG, "requestInterstitial");
        if (interstitialAd!=null) {
            interstitialAd.loadAd(MyApplication.getInstance().getAdRequest());
        }
    }

    /**
     * Exposes the ad itself, so callers can check its state or add their own handling.
     */
    public InterstitialAd getInterstitial() {
        return interstitialAd;
    }
    //Вызывается, чтобы показать рекламу
    public void showInterstitial() {
        if (interstitialAd!=null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // When the ad is not ready, a load starts only if none is already running. The ad
                // is not shown later on its own, so the caller must call again.
                if (!interstitialAd.isLoading()) {
                    requestInterstitial();
                }
            }
        }
    }
}
