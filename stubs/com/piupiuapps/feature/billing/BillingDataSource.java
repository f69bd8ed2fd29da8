package com.piupiuapps.feature.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.piupiuapps.feature.billing.constant.SkuType;
import com.piupiuapps.feature.billing.listener.BillingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

/**
 * Stand-in for the store's billing client (com.piupiuapps.feature.billing). There is no store here,
 * so it answers unpaid: no SKU is owned, no price is known and a billing flow buys nothing. Only a
 * test's own call to markOwned or setPrice changes that. Like the real source it reports the owned
 * SKUs to its listener after an observed activity starts, once its query of the store is answered.
 */
public class BillingDataSource implements LifecycleEventObserver {

    private static final String TAG = "BillingDataSource";

    private final List<String> skus;
    private final List<String> owned = new ArrayList<>();
    private final Map<String, String> prices = new HashMap<>();
    private BillingListener billingListener;

    private BillingDataSource(List<String> skus) {
        this.skus = skus;
    }

    public static BillingDataSource getInstanceOnlyInapps(Application application, CoroutineScope scope, List<String> skus) {
        return new BillingDataSource(skus);
    }

    public void setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            List<String> purchases = new ArrayList<>(owned);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (billingListener != null) billingListener.onPurchasesSuccess(!purchases.isEmpty(), purchases);
            });
        }
    }

    /**
     * The store's price text for the SKU; empty while the store has given none.
     */
    public String getPrice(String sku) {
        String price = prices.get(sku);
        return price == null ? "" : price;
    }

    public void launchBillingFlow(Activity activity, SkuType skuType, String sku) {
        Log.i(TAG, "no store here: " + skuType + " " + sku + " is not bought");
    }

    /**
     * For tests only: the store reports the SKU as owned from the next activity start on.
     */
    public void markOwned(String sku) {
        if (skus.contains(sku) && !owned.contains(sku)) owned.add(sku);
    }

    /**
     * For tests only: the store's price text for the SKU.
     */
    public void setPrice(String sku, String price) {
        prices.put(sku, price);
    }
}
