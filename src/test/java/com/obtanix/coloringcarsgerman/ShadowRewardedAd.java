/*
 * A Robolectric shadow in which every RewardedAd reports loaded and, on show, calls the callback
 * at once in the caller's thread: opened, then a reward of amount 1 when the static earned flag is
 * set, then closed. Because earned is static, it carries over between tests until a test sets it
 * again.
 */
package com.obtanix.coloringcarsgerman;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A rewarded video that has loaded and, when shown, plays to its end (earned) or is closed early.
 */
@Implements(RewardedAd.class)
public class ShadowRewardedAd {

    static boolean earned;

    @Implementation
    protected boolean isLoaded() {
        return true;
    }

    @Implementation
    protected void show(Activity activity, RewardedAdCallback callback) {
        callback.onRewardedAdOpened();
        if (earned) {
            callback.onUserEarnedReward(new RewardItem() {
                @NonNull
                @Override
                public String getType() {
                    return "picture";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
        }
        // Closed comes after the reward in every case, so the app sees a close whether or not a
        // reward was earned.
        callback.onRewardedAdClosed();
    }
}
