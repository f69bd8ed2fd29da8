/*
 * Supplies the app-specific parts of the coloring screen, whose palette paging, undo, reset,
 * sharing and navigation come from ColoringActivityLib. The starting intent names the line
 * picture, the mask picture and the category. The category also picks the asset folder for default
 * pictures and the directory where colored pictures are saved. The library calls back into the
 * overrides for picture names, paths, palette sizes and button styling, and starts the palette
 * once a picture is loading. Ads follow the shared flag in MyApplication: a banner is loaded on
 * create and hidden after a premium purchase, and an interstitial is requested on leaving while
 * ads are on.
 */
package com.obtanix.coloringcarsgerman;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.ColoringActivityLib;
import com.braveren.coloringlib.LoadDefaultBitmap;
import com.braveren.coloringlib.TouchImageView;
import com.obtanix.coloringcarsgerman.popup.PopupReset;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;
import com.obtanix.coloringcarsgerman.util.InterstitialManager;
import com.obtanix.coloringcarsgerman.util.PurchasedHelper;
import com.piupiuapps.feature.billing.listener.BillingListener;
import com.piupiuapps.feature.billing.listener.BillingListenerAdapter;
import com.popkovanton.utils.ui.HideSystemUI;

import java.util.List;

public class ColoringActivity extends ColoringActivityLib implements PopupReset.PopupResetListener {

    // для каждой категории свои
    private String picBName; // black line picture
    private String picMName;
    /**
     * Category string from the intent. It selects both the save directory bitmaps_<category> and
     * the asset folder pictures/<category>/pic_b/.
     */
    private String category;
    /**
     * Makes only the first call to markColorButtonActive silent; every later activation plays the
     * click sound.
     */
    private boolean firstColorButtonActivation = true;

    /**
     * Handles purchases the same way as the category screen. After premium it reruns initAds,
     * which now takes the hiding branch because showAds has just been cleared.
     */
    private final BillingListener billingListener = new BillingListenerAdapter() {
        @Override
        public void onPurchasesSuccess(boolean anyPurchase, List<String> skus) {
            MyApplication.getInstance().setPremiumPurchased(PurchasedHelper.isPremiumPurchased(skus));
            MyApplication.getInstance().setStandardPurchased(PurchasedHelper.isStandardPurchased(skus));
            if (MyApplication.getInstance().isPremiumPurchased()) {
                MyApplication.getInstance().setShowAds(false);
                runOnUiThread(() -> initAds());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);
        getLifecycle().addObserver(new HideSystemUI(this));
        getLifecycle().addObserver(MyApplication.getInstance().getBilling());
        // initBundle fills the picture and category fields that the overridden getters return, so
        // it has to run before initGame sets up the game.
        initAds();
        initBundle();
        initGame();
    }

    @Override
    protected void onStart() {
        MyApplication.getInstance().getBilling().setBillingListener(billingListener);
        super.onStart();
    }

    /**
     * Loads the banner while ads are on, and hides it once they are off. It stays in the layout,
     * so the picture keeps its size.
     */
    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(MyApplication.getInstance().getAdRequest());
        } else {
            findViewById(R.id.adView).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void loadBitmapFromOnline(LoadDefaultBitmap loadDefaultBitmap) {
        //картинка не в интернете
    }

    /**
     * Called from pictureLoading. prevButton, nextButton and coloring are inherited fields, and
     * the two buttons must be assigned before initPalettePager receives them.
     */
    private void initPalette() {
        prevButton = findViewById(R.id.pal_prev);
        nextButton = findViewById(R.id.pal_next);
        setResources(findViewById(R.id.pagerPalette), R.layout.fragment_palette);
        initPalettePager(coloring, prevButton, nextButton);
    }

    @Override
    protected void markColorDropperActive(ImageView view) {
        view.setSelected(true);
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
    }

    @Override
    protected void markColorDropperInactive(ImageView view) {
        view.setSelected(false);
    }

    @Override
    protected void markGlitterActive(ImageView view) {
        // do nothing
    }

    @Override
    protected void markGlitterInactive(ImageView view) {
        // do nothing
    }

    @Override
    protected void markColorButtonActive(ImageView view) {
        if (!firstColorButtonActivation) Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        firstColorButtonActivation = false;
        // The selected image is set even on the silent first activation, so the initial color
        // still looks chosen.
        view.setImageResource(R.drawable.btn_color_selected);
    }

    @Override
    protected void markColorButtonInactive(ImageView view) {
        view.setImageResource(R.drawable.btn_color_unselected);
    }

    private void initBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras is used without a check, so the intent that starts this activity must carry
        // these extras.
        picBName = bundle.getString("picBName"); // black line picture's name
        picMName = bundle.getString("picMName"); // mask picture's name
        category = bundle.getString("category");
    }

    @Override
    protected String getPicBName() {
        return picBName;
    }

    @Override
    protected String getPicMName() {
        return picMName;
    }

    @Override
    protected String getSaveDirectoryName() {
        // Each category keeps its saved pictures in its own directory. MyApplication clears some
        // of these directories by the same naming pattern.
        return "bitmaps_" + category;
    }

    @Override
    protected void updateView() {
        //содержимое не меняется
    }

    @Override
    protected void pictureLoading() {
        initPalette();
    }

    @Override
    protected void pictureLoadingFailed() {
        //do nothing
    }

    @Override
    protected String getPathToDefaultPicB() {
        // The path ends with a slash so that a picture file name can be appended directly.
        return "pictures/" + category + "/pic_b/";
    }

    @Override
    protected int getColorsNum() {
        // These fixed counts size the library's palette, its color history and its palette pages.
        return 14;
    }

    @Override
    protected int getColorHistNum() {
        return 6;
    }

    @Override
    protected int getPalettePagesCount() {
        return 6;
    }

    @Override
    protected int getBlackColorBound() {
        // parseColor turns #666666 into the opaque int 0xFF666666, which is handed to the library
        // as its black bound.
        return Color.parseColor("#666666");
    }

    @Override
    protected TouchImageView getColoringView() {
        return findViewById(R.id.coloringView);
    }

    public void share(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        // The shared text is the localized comment followed by a store page link built from this
        // package name.
        String toShare = getResources().getString(R.string.share_comment) +
                " https://play.google.com/store/apps/details?id=" + getPackageName();
        share(toShare);
    }

    public void onResetClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        // The reset popup reports confirmation back through onBtnYesClick.
        PopupReset.newInstance().show(this);
    }

    public void onStepBackClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        revert(view);
    }

    public void onBackClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        // The interstitial is requested only while ads are on, and before goBack runs.
        if (MyApplication.getInstance().getShowAds())
            InterstitialManager.getInstance(getApplicationContext()).showInterstitial();
        goBack(view);
    }

    @Override
    public void onBackPressed() {
        // The system back key leads to the same interstitial as the on-screen back button, but the
        // request is made after super has started finishing the activity.
        super.onBackPressed();
        if (MyApplication.getInstance().getShowAds())
            InterstitialManager.getInstance(getApplicationContext()).showInterstitial();
    }

    public void onPrevPalClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        prevPal(view);
    }

    public void onNextPalClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        nextPal(view);
    }

    @Override
    public void onBtnYesClick() {
        // A confirmed reset clears the picture through the library's clean. There is no button
        // view in this path, so null is passed.
        clean(null);
    }
}
