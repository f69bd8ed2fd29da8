/*
 * Holds state that the activities share for the whole process: the billing source, the purchase
 * flags, whether ads are shown, the NPA flag and the promo list. onCreate builds the billing
 * source for five in-app skus, publishes the singleton, starts analytics and, on a first launch
 * marked by a preference key, deletes older saved picture data. getInstance returns null until
 * onCreate has set the instance. Promo loading starts in initPromo, whose network result arrives
 * in getPromoModels and, when it holds items, triggers the stored callback.
 */
package com.obtanix.coloringcarsgerman;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.example.promo.RetrofitCustom.NetworkService;
import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.piupiuapps.feature.billing.BillingDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.GlobalScope;

public class MyApplication extends MultiDexApplication implements PromoModelCallback {

    private static MyApplication instance;

    private PromoModel promoModel;
    private BillingDataSource billingDataSource;
    private boolean showAds = true;
    private boolean NPA = false;

    private boolean isStandardPurchased = false;
    private boolean isPremiumPurchased = false;
    private PromoLoadCallBack promoLoadCallBack;

    @Override
    public void onCreate() {
        super.onCreate();
        // initBilling runs before instance is assigned, so it relies on this directly and not on
        // getInstance.
        initBilling();
        instance = this;
        FlurryAgent.Builder flurryAgentBuilder = new FlurryAgent.Builder().withLogEnabled(true);
        flurryAgentBuilder.build(this, getString(R.string.flurry_api_key));
        checkContent();
    }

    private void initBilling() {
        List<String> inAppPurchases = new ArrayList<>();
        inAppPurchases.add(BuildConfig.PURCHASE_PREMIUM);
        inAppPurchases.add(BuildConfig.PURCHASE_STANDART_MOTORBIKE);
        inAppPurchases.add(BuildConfig.PURCHASE_STANDART_SPACE);
        inAppPurchases.add(BuildConfig.PURCHASE_STANDART_TRACTOR);
        inAppPurchases.add(BuildConfig.PURCHASE_STANDART_TRAIN);
        billingDataSource = BillingDataSource.getInstanceOnlyInapps(this, GlobalScope.INSTANCE, inAppPurchases);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Each call builds a new request. When NPA is set the AdMob extras carry npa=1; otherwise the
     * extras bundle is empty.
     */
    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        if (NPA) {
            Log.d("npa", 1 + "");
            extras.putString("npa", "1");
        } else Log.d("npa", 0 + "");

        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return adRequest.build();
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }

    /**
     * Only the latest callback is kept, so a later caller replaces an earlier caller's callback.
     */
    public void initPromo(PromoLoadCallBack callBack) {
        promoLoadCallBack = callBack;
        new NetworkService().initRetrofit(getApplicationContext(), getString(R.string.promo_URL), this);
    }

    @Override
    public void getPromoModels(PromoModel promoModel) {
        // Null or empty results are dropped, which keeps any earlier promo list and skips the
        // callback.
        if (promoModel == null) return;
        if (promoModel.getItems().size() < 1) return;
        this.promoModel = promoModel;
        if (promoLoadCallBack != null) promoLoadCallBack.onPromoLoaded();
    }

    @Override
    public void loadPromoFailed(String errorMessage) {

    }

    public PromoModel getPromoModel() {
        return promoModel;
    }

    public BillingDataSource getBilling() {
        return billingDataSource;
    }

    public boolean isStandardPurchased() {
        return isStandardPurchased;
    }

    public void setStandardPurchased(boolean standardPurchased) {
        this.isStandardPurchased = standardPurchased;
    }

    public boolean isPremiumPurchased() {
        return isPremiumPurchased;
    }

    public void setPremiumPurchased(boolean premiumPurchased) {
        this.isPremiumPurchased = premiumPurchased;
    }

    private void checkContent() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The flag defaults to true, so the cleanup below runs only on a launch where the key has
        // not yet been stored. It is then written as false.
        boolean firstLaunch = sp.getBoolean("1.17.3-first_launch", true);
        if (firstLaunch) {
            sp.edit().putBoolean("1.17.3-first_launch", false).apply();
            // These directories follow the bitmaps_<category> naming that ColoringActivity uses
            // for saved pictures.
            getDir("bitmaps_america", MODE_PRIVATE).delete();
            getDir("bitmaps_germany", MODE_PRIVATE).delete();
            // For this directory only two named picture files are removed, and the directory
            // itself is kept.
            File dir = getDir("bitmaps_russia", MODE_PRIVATE);
            new File(dir, "pic_0.png").delete();
            new File(dir, "pic_0m.png").delete();
        }
    }

    /**
     * CategoryActivity implements this with a lambda that shows its other-apps button.
     */
    public interface PromoLoadCallBack {
        void onPromoLoaded();
    }
}
