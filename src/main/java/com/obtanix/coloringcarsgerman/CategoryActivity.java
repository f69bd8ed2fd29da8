/*
 * Hosts the category list screen. On creation it attaches system-UI hiding and the shared billing
 * source to its lifecycle, adds the category fragment once, starts ad consent and asks the
 * application to load promo items, revealing the other-apps button when they arrive. Category taps
 * come back through onCategoryClick, which either swaps in the bonus fragment on the back stack or
 * starts SelectionActivity. The isBonusCategory flag links openBonusCategory with onBackPressed,
 * so the two headers are swapped back when the bonus list is left. A billing listener, installed
 * in onStart, records purchase state in the application singleton and hides the remove-ads button
 * after a premium purchase.
 */
package com.obtanix.coloringcarsgerman;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtanix.coloringcarsgerman.fragment.category.BonusFragment;
import com.obtanix.coloringcarsgerman.fragment.category.Category;
import com.obtanix.coloringcarsgerman.fragment.category.CategoryClickListener;
import com.obtanix.coloringcarsgerman.fragment.category.CategoryFragment;
import com.obtanix.coloringcarsgerman.popup.PopupPremium;
import com.obtanix.coloringcarsgerman.popup.PopupPromo;
import com.obtanix.coloringcarsgerman.popup.PopupPurchaseInterface;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;
import com.obtanix.coloringcarsgerman.util.ConsentAd;
import com.obtanix.coloringcarsgerman.util.PurchasedHelper;
import com.piupiuapps.feature.billing.constant.SkuType;
import com.piupiuapps.feature.billing.listener.BillingListener;
import com.piupiuapps.feature.billing.listener.BillingListenerAdapter;
import com.popkovanton.utils.ui.HideSystemUI;

import java.util.List;

public class CategoryActivity extends AppCompatActivity implements
        CategoryClickListener, PopupPurchaseInterface {

    /**
     * True only while the bonus fragment is showing. openBonusCategory sets it and onBackPressed
     * clears it, using it to decide whether the normal header must be restored.
     */
    boolean isBonusCategory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        getLifecycle().addObserver(new HideSystemUI(this));
        // The billing source is shared through MyApplication, so each activity that uses it
        // attaches it to its own lifecycle.
        getLifecycle().addObserver(MyApplication.getInstance().getBilling());
        initCategory();
        new ConsentAd().init(this);
        // The lambda only makes the button visible. The application skips it for a null or empty
        // promo list, so the button is then left as the layout defines it.
        MyApplication.getInstance().initPromo(() -> findViewById(R.id.btnOtherApps).setVisibility(View.VISIBLE));
    }

    /**
     * Both flags are recomputed from the whole sku list on each success, so an earlier true can
     * turn false. Ads are switched off only when premium is found and are not switched back on
     * here. The view change is posted with runOnUiThread so it reaches the main thread whatever
     * thread delivers the callback.
     */
    private final BillingListener billingListener = new BillingListenerAdapter() {
        @Override
        public void onPurchasesSuccess(boolean anyPurchase, List<String> skus) {
            MyApplication.getInstance().setPremiumPurchased(PurchasedHelper.isPremiumPurchased(skus));
            MyApplication.getInstance().setStandardPurchased(PurchasedHelper.isStandardPurchased(skus));
            if (MyApplication.getInstance().isPremiumPurchased()) {
                MyApplication.getInstance().setShowAds(false);
                runOnUiThread(() -> findViewById(R.id.btnRemoveAds).setVisibility(View.GONE));
            }
        }
    };

    @Override
    protected void onStart() {
        // Set on every start rather than once in onCreate, so this activity's listener is
        // installed again when it returns after another activity has set its own on the shared
        // billing source.
        MyApplication.getInstance().getBilling().setBillingListener(billingListener);
        super.onStart();
    }

    /**
     * The back button is hidden after use; only openBonusCategory makes it visible again.
     */
    public void onBackClick(View view) {
        onBackPressed();
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // super pops the bonus fragment when it is on the back stack; otherwise it finishes the
        // activity. In that case the flag is false and the header swap is skipped.
        super.onBackPressed();
        if (isBonusCategory) {
            isBonusCategory = false;
            findViewById(R.id.categoryHeader).setVisibility(View.VISIBLE);
            findViewById(R.id.categoryHeaderBonus).setVisibility(View.INVISIBLE);
        }
    }

    private void initCategory() {
        FragmentManager
                fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After recreation the fragment manager has already restored the fragment under this tag,
        // so adding another would stack two lists in the container.
        Fragment categoryFragment = fragmentManager.findFragmentByTag("category_fragment");
        if (categoryFragment != null) {
            return;
        }

        categoryFragment = new CategoryFragment();
        transaction.add(R.id.fragmentsContainer, categoryFragment, "category_fragment");
        // commitAllowingStateLoss lets the add proceed even after state has been saved, at the
        // cost of the add not being part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void openBonusCategory() {
        findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        isBonusCategory = true;
        findViewById(R.id.categoryHeader).setVisibility(View.INVISIBLE);
        findViewById(R.id.categoryHeaderBonus).setVisibility(View.VISIBLE);

        // If the bonus fragment is already present, no second copy is pushed, but the headers
        // above have still been switched.
        Fragment categoryFragment = getSupportFragmentManager().findFragmentByTag("bonus_fragment");
        if (categoryFragment != null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        categoryFragment = new BonusFragment();
        // replace removes the category fragment, and addToBackStack lets back bring it back. That
        // pop is the step onBackPressed pairs with resetting the headers.
        transaction.replace(R.id.fragmentsContainer, categoryFragment, "bonus_fragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCategoryClick(Category category) {

        Log.i("category_log", "onCategoryClick - " + category.name());
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

        // BONUS stays inside this activity. Every other category opens SelectionActivity with the
        // enum's string form as the category extra.
        if (category == Category.BONUS) {
            openBonusCategory();
            return;
        }
        Intent intent = new Intent(this, SelectionActivity.class);
        intent.putExtra("category", category.toString());
        startActivity(intent);
    }

    public void onOtherAppsClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        PopupPromo.newInstance().show(this);
    }

    public void onNoAdsClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        // The premium price is read from the billing source at tap time and handed to the popup
        // for display.
        PopupPremium.newInstance(MyApplication.getInstance().getBilling().getPrice(BuildConfig.PURCHASE_PREMIUM))
                .show(this);
    }

    public void onPrivacyPolicyClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.privacy_policy_link)));
        startActivity(intent);
    }

    @Override
    public void onPurchasePremiumClick() {
        // Called from the premium popup. The outcome comes back through billingListener's
        // onPurchasesSuccess.
        MyApplication.getInstance().getBilling().launchBillingFlow(this, SkuType.INAPP, BuildConfig.PURCHASE_PREMIUM);
    }

    /**
     * These popup callbacks do nothing on this screen.
     */
    @Override
    public void onPurchaseStandardClick() {
    }

    @Override
    public void onWatchVideoClick() {
    }
}
