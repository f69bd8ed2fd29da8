/*
 * Drives CategoryActivity in Robolectric on an 800x480 landscape screen. It checks start-up, the
 * consent dialog, category taps, the bonus list, the promo button, the premium popup and the
 * privacy link. start runs the activity through setup and settles the main looper briefly, and npa
 * reads the non-personalised-ads extra from the application's ad request. Tests prepare
 * MyApplication state (billing, the NPA flag) or shared preferences before calling start. Tests
 * that start a PromoServer stop it in finally.
 */
package com.obtanix.coloringcarsgerman;

import static com.obtanix.coloringcarsgerman.AppTestSupport.clickSounds;
import static com.obtanix.coloringcarsgerman.AppTestSupport.settle;
import static com.obtanix.coloringcarsgerman.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.obtanix.coloringcarsgerman.fragment.category.BonusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CategoryActivityTest {

    /**
     * This is the key in PrefFile under which consent is stored. The decline test expects 2 there,
     * and the stored-consent test writes 1 before starting.
     */
    private static final String CONSENT_KEY = "com.obtanix.coloringcarsgerman_consent_ad";

    private CategoryActivity start() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The 100 ms settle lets work the activity posted during start-up run before a test looks
        // at the screen.
        settle(100);
        return activity;
    }

    private static String npa() {
        // This returns null when the AdMob extras bundle has no npa entry, which the
        // stored-consent test expects.
        return MyApplication.getInstance().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void appStartOpensTheLauncherWithBillingAndFirstLaunchCleanUp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CategoryActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(MyApplication.getInstance().getBilling());
        // The first-launch flag already reads false before any activity starts, so the clean-up it
        // guards has run by the time the application exists.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("1.17.3-first_launch", true));
        CategoryActivity activity = start();
        // Category views are looked up by the names category1 to category6, so each of those ids
        // must exist in the resources and in the layout.
        for (int i = 1; i <= 6; i++) {
            assertNotNull(activity.findViewById(activity.getResources().getIdentifier("category" + i, "id", activity.getPackageName())));
        }
    }

    @Test
    public void consentIsAskedOnceAndADeclineTurnsOnNonPersonalisedAds() {
        CategoryActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.noAgreeButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewDeclined).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closeWindow).getVisibility());
        // A decline stores 2 and sets npa to "1" straight away, before the dialog is closed.
        assertEquals(2, activity.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).getInt(CONSENT_KEY, 0));
        assertEquals("1", npa());
        dialog.findViewById(R.id.closeWindow).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aStoredConsentIsAppliedWithoutAsking() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE)
                .edit().putInt(CONSENT_KEY, 1).commit();
        // NPA is turned on first, so the test can show that applying the stored value 1 clears it:
        // npa() then reads null.
        MyApplication.getInstance().setNPA(true);
        start();
        // No dialog was shown during this test, so getLatestDialog returns null.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(npa());
    }

    @Test
    public void systemBarsAreHiddenAndButtonsClick() throws Exception {
        CategoryActivity activity = start();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The test requires both the hide-navigation flag and the fullscreen flag.
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // clickSounds plays the sound once and then clears the record, so the check below sees
        // only the privacy button's sound.
        org.robolectric.shadows.ShadowSoundPool sounds = clickSounds();
        activity.findViewById(R.id.btnPrivacy).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
    }

    @Test
    public void aCategoryTapAnimatesThenOpensItsPicturesAndSwallowsTapsMeanwhile() {
        CategoryActivity activity = start();
        View germany = activity.findViewById(R.id.category1);
        touch(germany, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // A second category is touched 10 ms later, while the first one is animating. The test
        // expects that touch to start nothing.
        touch(activity.findViewById(R.id.category2), MotionEvent.ACTION_DOWN, 5, 5, 10);
        assertNotNull(germany.getAnimation());
        // Nothing starts until the animation ends. After 600 ms exactly one SelectionActivity has
        // started, with category germany, and no second intent follows for the swallowed tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle(600);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("germany", intent.getStringExtra("category"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBonusCategoryShowsFourMoreAndBackRestoresTheList() {
        CategoryActivity activity = start();
        // category6 opens the bonus fragment instead of a picture list.
        touch(activity.findViewById(R.id.category6), MotionEvent.ACTION_DOWN, 5, 5, 0);
        settle(600);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bonus_fragment") instanceof BonusFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoryHeaderBonus).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBack).getVisibility());
        // Once the bonus fragment shows, category10 is one of its views, and tapping it opens the
        // space pictures after the same animation delay.
        touch(activity.findViewById(R.id.category10), MotionEvent.ACTION_DOWN, 5, 5, 0);
        settle(600);
        assertEquals("space", shadowOf(activity).getNextStartedActivity().getStringExtra("category"));

        // Back removes the fragment and shows the main header again. It leaves the bonus header
        // INVISIBLE rather than GONE.
        activity.findViewById(R.id.btnBack).performClick();
        settle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bonus_fragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoryHeader).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.categoryHeaderBonus).getVisibility());
        assertNotNull(activity.findViewById(R.id.category1));
    }

    @Test
    public void otherAppsShowsOnceThePromoListLoadsAndATapOpensTheStore() throws Exception {
        // The server answers promo requests from the files in the given directory. The empty-list
        // test points it at its own promo.json.
        PromoServer server = new PromoServer("stubs/promo");
        try {
            CategoryActivity activity = start();
            View button = activity.findViewById(R.id.btnOtherApps);
            // The button stays hidden until the promo list arrives from another thread, so the
            // test settles until it shows, for ten seconds at most.
            AppTestSupport.settleUntil(() -> button.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            settle(500);
            DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopupPromo");
            RecyclerView list = popup.requireView().findViewById(R.id.recyclerPromo);
            assertEquals(3, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse("market://details?id=com.example.coloring.animals"), store.getData());

            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.coloring.animals"));
            // Now only the https link resolves, and checkActivities(true) makes starting an
            // unresolved intent fail. The same tap is therefore expected to fall back to the web
            // store page.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
            shadowOf(activity.getApplication()).checkActivities(true);
            list.getChildAt(0).performClick();
            assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedOrEmptyPromoLoadLeavesOtherAppsHidden() throws Exception {
        CategoryActivity activity = start();
        // With no promo server running the load fails. After waiting 1.5 s for it, the button is
        // still GONE.
        settle(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.btnOtherApps).getVisibility());

        Path empty = Files.createTempDirectory("promo");
        // A list with no items counts as no promo: the button stays GONE and getPromoModel returns
        // null.
        Files.write(empty.resolve("promo.json"), "{\"items\":[]}".getBytes());
        PromoServer server = new PromoServer(empty.toString());
        try {
            activity = start();
            settle(1500);
            assertEquals(View.GONE, activity.findViewById(R.id.btnOtherApps).getVisibility());
            assertNull(MyApplication.getInstance().getPromoModel());
        } finally {
            server.stop();
        }
    }

    @Test
    public void removeAdsShowsThePremiumPriceAndBuyingStartsTheStoreFlowOnly() {
        // The price is set on billing before start, so the premium popup can read it when it
        // opens.
        MyApplication.getInstance().getBilling().setPrice(BuildConfig.PURCHASE_PREMIUM, "1,99 €");
        CategoryActivity activity = start();
        activity.findViewById(R.id.btnRemoveAds).performClick();
        settle(100);
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopupPremium");
        // The label joins the popup's fixed text with the price as billing gave it.
        assertEquals("All pictures and no ads for 1,99 €", ((TextView) popup.requireView().findViewById(R.id.txtPrice)).getText().toString());
        popup.requireView().findViewById(R.id.btnPurchase).performClick();
        settle(100);
        // Buying only dismisses the popup. Until billing reports ownership, ads stay on and the
        // remove-ads button stays visible.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PopupPremium"));
        assertTrue(MyApplication.getInstance().getShowAds());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    @Test
    public void aPremiumPurchaseReportedByBillingTurnsAdsOff() {
        // Ownership is marked before start, so the activity sees it while starting: ads are off
        // and remove-ads is GONE.
        MyApplication.getInstance().getBilling().markOwned(BuildConfig.PURCHASE_PREMIUM);
        CategoryActivity activity = start();
        assertFalse(MyApplication.getInstance().getShowAds());
        assertTrue(MyApplication.getInstance().isPremiumPurchased());
        assertEquals(View.GONE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    @Test
    public void privacyPolicyOpensTheLink() {
        CategoryActivity activity = start();
        activity.findViewById(R.id.btnPrivacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected URI is read from the privacy_policy_link string, so a change to that
        // resource changes what the test expects.
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_link)), intent.getData());
    }
}
