/*
 * Shows one category's pictures as swipeable pages of four, and decides for each tapped picture
 * whether to open the coloring screen or first offer a purchase or a rewarded video. onCreate
 * reads the category from the launching intent and counts its picture assets into static fields.
 * onStart then builds the pager adapter, which reads those same static fields, so initBundle has
 * to run before initPager. Unlock state comes from purchase flags held on MyApplication plus a
 * per-category preference, and the billing listener pushes new unlocks to pages that already
 * exist.
 */
package com.obtanix.coloringcarsgerman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.tabs.TabLayout;
import com.braveren.coloringlib.ImageSaver;
import com.obtanix.coloringcarsgerman.fragment.SelectionFragment;
import com.obtanix.coloringcarsgerman.fragment.category.Category;
import com.obtanix.coloringcarsgerman.parser.PictureItem;
import com.obtanix.coloringcarsgerman.popup.PopupPurchaseInterface;
import com.obtanix.coloringcarsgerman.popup.PopupVideoAd;
import com.obtanix.coloringcarsgerman.popup.PopupVideoAdStandard;
import com.obtanix.coloringcarsgerman.popup.PopupVideoCancel;
import com.obtanix.coloringcarsgerman.popup.PopupVideoNotLoad;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;
import com.obtanix.coloringcarsgerman.util.PurchasedHelper;
import com.piupiuapps.feature.billing.constant.SkuType;
import com.piupiuapps.feature.billing.listener.BillingListener;
import com.piupiuapps.feature.billing.listener.BillingListenerAdapter;
import com.popkovanton.utils.ui.HideSystemUI;

import hotchemi.android.rate.AppRate;

import java.io.IOException;
import java.util.List;

public class SelectionActivity extends AppCompatActivity implements
        SelectionFragment.SelectionClickListener, PopupPurchaseInterface {

    /**
     * Passed to AppRate: the rate dialog becomes eligible after this many launches and, with the
     * next constant, this many days since install.
     */
    private static final int RATE_ME_LAUNCHES = 3;
    private static final int RATE_ME_DAYS = 3;

    /**
     * Static so that the static nested adapter, which holds no activity reference, can read the
     * counts and category; all three are set in initBundle.
     */
    private static int PIC_COUNT;
    /**
     * Number of pages needed at four pictures per page, rounded up.
     */
    private static int PAGES_COUNT;
    private static String category;

    /**
     * Kept from the tap so goToColoring can still open it after a popup or rewarded video
     * finishes.
     */
    private PictureItem clickedItem;

    private ViewPager pager;
    private RewardedAd rewardedAd;

    private ImageView btnLeft;
    private ImageView btnRight;

    /**
     * Page restored whenever onStart rebuilds the pager, so returning from the coloring screen
     * lands on the page the user left.
     */
    private int savedPosition = 0;

    /**
     * The flags are stored on MyApplication first, so later pager rebuilds and taps see them; view
     * work is posted with runOnUiThread so it runs on the main thread whatever thread reports the
     * purchases.
     */
    private final BillingListener billingListener = new BillingListenerAdapter() {
        @Override
        public void onPurchasesSuccess(boolean isSync, List<String> purchases) {
            MyApplication.getInstance().setPremiumPurchased(PurchasedHelper.isPremiumPurchased(purchases));
            MyApplication.getInstance().setStandardPurchased(PurchasedHelper.isStandardPurchased(purchases));
            if (MyApplication.getInstance().isStandardPurchased()) {
                runOnUiThread(() -> {
                    openLockedImages();
                });
            }
            // Premium also switches ads off app-wide and hides this screen's banner.
            if (MyApplication.getInstance().isPremiumPurchased()) {
                MyApplication.getInstance().setShowAds(false);
                runOnUiThread(() -> {
                    openLockedImages();
                    findViewById(R.id.adView).setVisibility(View.GONE);
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        // Both observers follow this activity's lifecycle, so billing starts and stops with the
        // screen.
        getLifecycle().addObserver(new HideSystemUI(this));
        getLifecycle().addObserver(MyApplication.getInstance().getBilling());

        btnLeft = findViewById(R.id.page_prev);
        btnRight = findViewById(R.id.page_next);

        initAds();
        initRateMe();
        showRateMe();
        // Must come before onStart's initPager, because the adapter's size comes from PAGES_COUNT.
        initBundle();
        initRewarded();
        loadRewardedVideo();
    }

    @Override
    protected void onStart() {
        // Reattached on every start so purchase results reach this activity rather than another
        // screen.
        MyApplication.getInstance().getBilling().setBillingListener(billingListener);
        super.onStart();
        // Rebuilt on each start so that unlocks made on other screens are reflected.
        initPager();
    }

    private void initBundle() {
        // The launching intent must carry a "category" extra; it selects both the badge_<category>
        // drawable and the asset folder.
        category = getIntent().getExtras().getString("category");
        findViewById(R.id.categoryBadge).setBackgroundResource(getResources().getIdentifier("badge_" + category, "drawable", getPackageName()));
        try {
            AssetManager assetManager = getResources().getAssets();
            String[] list = assetManager.list("pictures/" + category + "/pic_b");
            PIC_COUNT = list.length;
            // Example: 10 files give 10 / 4 = 2 with remainder 2, so 3 pages; 8 files give exactly
            // 2; no files give 0 pages.
            PAGES_COUNT = PIC_COUNT / 4;
            if ((PIC_COUNT % 4) > 0) {
                PAGES_COUNT++;
            }
        } catch (IOException e) {
            // On failure the static counts keep whatever values they already held.
            e.printStackTrace();
        }
    }

    private void initAds() {
        // The banner is requested only while ads are enabled; a premium purchase sets this to
        // false.
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(MyApplication.getInstance().getAdRequest());
        }
    }

    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void initPager() {
        pager = findViewById(R.id.pager);
        // Clears pages left from a previous start before the new adapter is attached.
        pager.removeAllViews();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // For these four categories a standard purchase (the category's own SKU, see
        // onPurchaseStandardClick) unlocks the pages; every other category needs premium or the
        // stored per-category flag.
        if (category.equals(Category.SPACE.toString()) || category.equals(Category.TRAIN.toString()) ||
                category.equals(Category.TRACTOR.toString()) || category.equals(Category.MOTORBIKE.toString())) {
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("standart_" + category + "_purchased_test", false)
                    || MyApplication.getInstance().isPremiumPurchased()
                    || MyApplication.getInstance().isStandardPurchased()) {
                adapter.openItems();
            }
        } else {
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("standart_" + category + "_purchased_test", false)
                    || MyApplication.getInstance().isPremiumPurchased()) {
                adapter.openItems();
            }
        }
        pager.setAdapter(adapter);
        pager.setCurrentItem(savedPosition);
        // The previous start's listeners go; initTabDotLayout adds the tab dots' own again.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                savedPosition = position;
            }
        });
        initTabDotLayout();
    }

    public void initTabDotLayout() {
        TabLayout tabLayout = findViewById(R.id.tabDots);
        // With autoRefresh false, one tab is created per current page; each tab's look is then
        // replaced by the dot layout.
        tabLayout.setupWithViewPager(pager, false);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(R.layout.selection_btn_custom_tab);
        }
    }

    public void onPrevPageClick(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        btnRight.setVisibility(View.VISIBLE);
        final int curItem = pager.getCurrentItem();
        if (curItem > 0) {
            pager.setCurrentItem(curItem - 1, true);
        }
        // From page 1 this moves to page 0 and hides the left arrow; from page 0 nothing moves and
        // the arrow stays as it was.
        if (curItem - 1 == 0) btnLeft.setVisibility(View.INVISIBLE);
    }

    public void onNextPageClick(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        btnLeft.setVisibility(View.VISIBLE);
        final int curItem = pager.getCurrentItem();
        if (curItem < PAGES_COUNT - 1) {
            pager.setCurrentItem(curItem + 1, true);
        }
        // With PAGES_COUNT 3, moving from page 1 to page 2 hides the right arrow.
        if (curItem + 1 == PAGES_COUNT - 1) btnRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onImageClick(PictureItem item) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        //open image in coloring screen
        this.clickedItem = item;

        // A standard purchase counts only for the four categories that have a per-category SKU.
        boolean standardPurchased;
        if (category.equals(Category.SPACE.toString()) || category.equals(Category.TRAIN.toString()) ||
                category.equals(Category.TRACTOR.toString()) || category.equals(Category.MOTORBIKE.toString())) {
            standardPurchased = MyApplication.getInstance().isStandardPurchased();
        } else {
            standardPurchased = false;
        }
        boolean premiumPurchased = MyApplication.getInstance().isPremiumPurchased();
        // A picture whose bitmap is already saved under bitmaps_<category> with its M name opens
        // without gating.
        boolean isBitmapSaved = new ImageSaver(getApplicationContext()).setFileName(item.getPicMname()).setDirectoryName("bitmaps_" + category).exist();

        // Only reward pictures are gated; all others open straight away.
        if (item.isPicReward()) {
            if (!isBitmapSaved && !standardPurchased && !premiumPurchased) {
                String pricePremium = MyApplication.getInstance().getBilling().getPrice("p_premium");
                // The standard popup offers both the category's SKU and premium, while other
                // categories are offered premium only, alongside the video in both cases.
                if (category.equals(Category.MOTORBIKE.toString()) || category.equals(Category.TRACTOR.toString()) ||
                        category.equals(Category.TRAIN.toString()) || category.equals(Category.SPACE.toString())) {
                    String price = MyApplication.getInstance().getBilling().getPrice(PurchasedHelper.getSkuByTheCategory(category));
                    PopupVideoAdStandard.newInstance(price, pricePremium, category).show(this);
                } else {
                    PopupVideoAd.newInstance(pricePremium).show(this);
                }
            } else {
                goToColoring();
            }
        } else {
            goToColoring();
        }
    }

    private void goToColoring() {
        Intent intent = new Intent(this, ColoringActivity.class);
        intent.putExtra("picBName", clickedItem.getPicBName());
        intent.putExtra("picMName", clickedItem.getPicMname());
        intent.putExtra("category", category);
        startActivity(intent);
    }

    public void onHomeClick(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        onBackPressed();
    }

    @Override
    public void onPurchasePremiumClick() {
        // The result comes back through billingListener, which unlocks pages and hides ads.
        MyApplication.getInstance().getBilling().launchBillingFlow(this, SkuType.INAPP, "p_premium");
    }

    @Override
    public void onPurchaseStandardClick() {
        // Requires category to be set, which initBundle does in onCreate.
        MyApplication.getInstance().getBilling().launchBillingFlow(this, SkuType.INAPP, PurchasedHelper.getSkuByTheCategory(category));
    }

    @Override
    public void onWatchVideoClick() {
        // When no ad is loaded, any stored timestamp is cleared and a not-loaded popup is shown
        // instead.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                SharedPreferences sharedPref;
                boolean rewardEarned = false;
                // Uses this activity's own preferences file, not the package-named file read in
                // initPager; the timestamp is written when the ad opens and removed if it is
                // closed without a reward or fails to show.
                SharedPreferences.Editor editor = (sharedPref = getPreferences(Context.MODE_PRIVATE)).edit();

                @Override
                public void onRewardedAdOpened() {
                    editor.putLong(getString(R.string.timerPrefsTimeStamp), System.currentTimeMillis());
                    editor.apply();
                }

                @Override
                public void onRewardedAdClosed() {
                    // Reloads right away so the next tap has an ad ready.
                    loadRewardedVideo();
                    if (rewardEarned) {
                        // Opens the picture stored by onImageClick before the popup appeared.
                        goToColoring();
                    } else {
                        PopupVideoCancel.showPopup(SelectionActivity.this);
                        editor.remove(getString(R.string.timerPrefsTimeStamp));
                        editor.apply();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // Only records the reward; navigation waits for the close callback so the ad
                    // is dismissed first.
                    rewardEarned = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    editor.remove(getString(R.string.timerPrefsTimeStamp));
                    editor.apply();
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            final SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.remove(getString(R.string.timerPrefsTimeStamp));
            editor.apply();
            PopupVideoNotLoad.showPopup(this);
        }
    }

    private void initRewarded() {
        rewardedAd = new RewardedAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    private void loadRewardedVideo() {
        // Skips the request if an ad is already loaded; no load callback is passed, so readiness
        // is checked later with isLoaded.
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            rewardedAd.loadAd(new AdRequest.Builder().build(), null);
        }
    }

    /**
     * Relies on initPager having already attached a MyFragmentPagerAdapter to the pager.
     */
    private void openLockedImages() {
        ((MyFragmentPagerAdapter) pager.getAdapter()).openItems();
    }

    /**
     * Keeps the pages it creates so a later unlock can reach fragments that are already on screen.
     */
    private static class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Also passed to fragments created after the unlock, so pages built later open too.
         */
        private boolean openItems = false;

        private SelectionFragment[] fragments;

        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SelectionFragment[PAGES_COUNT];
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may call this again for a page it recreates; the newest fragment
            // replaces the old entry.
            fragments[position] = SelectionFragment.newInstance(position, category, openItems);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }

        private SelectionFragment[] getFragments() {
            return fragments;
        }

        public void openItems() {
            openItems = true;
            for (SelectionFragment fragment : fragments) {
                // Null entries are pages not yet created; they pick up the flag in getItem.
                if (fragment != null) {
                    fragment.openItems();
                }
            }
        }
    }
}
