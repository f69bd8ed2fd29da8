/*
 * Robolectric tests of the picture selection screen, each opening SelectionActivity for one
 * category through start() and then reading pages, lock badges and popups through slot(), locked()
 * and popup(). Billing prices and ownership are set on the application's billing object before
 * start, and rewarded-video outcomes come from ShadowRewardedAd's static earned flag. A test that
 * opens a second activity first destroys the one it holds, because start() overwrites the shared
 * controller. Popups are looked up by fragment tag after a short settle, and launched screens are
 * read from the shadow activity's started-intent queue.
 */
package com.obtanix.coloringcarsgerman;

import static com.obtanix.coloringcarsgerman.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtanix.coloringcarsgerman.fragment.SelectionFragment;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.obtanix.coloringcarsgerman.popup.PopupVideoAd;
import com.obtanix.coloringcarsgerman.popup.PopupVideoAdStandart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The fixed 800x480dp landscape mdpi qualifiers and native graphics keep layout and drawing the
 * same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SelectionActivityTest {

    /**
     * Only the activity from the latest start() is held here, so recreate() and destroy calls
     * always act on that one.
     */
    private ActivityController<SelectionActivity> controller;

    /**
     * setup() runs create, start and resume with the category extra, and settle(300) runs before
     * the activity is returned.
     */
    private SelectionActivity start(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class).putExtra("category", category);
        controller = Robolectric.buildActivity(SelectionActivity.class, intent).setup();
        settle(300);
        return controller.get();
    }

    /**
     * The page is chosen by the "pageI" argument of the added SelectionFragments and the slot by
     * the view id named "imageView" plus i. A page with no added fragment throws AssertionError,
     * so a test fails here instead of with a null view.
     */
    private static View slot(SelectionActivity activity, int page, int i) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectionFragment && fragment.requireArguments().getInt("pageI") == page) {
                return fragment.requireView().findViewById(activity.getResources().getIdentifier("imageView" + i, "id", activity.getPackageName()));
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Only page 0 is checked: a slot counts as locked exactly when its rewarded_badge view is
     * VISIBLE.
     */
    private static boolean locked(SelectionActivity activity, int i) {
        return slot(activity, 0, i).findViewById(R.id.rewarded_badge).getVisibility() == View.VISIBLE;
    }

    /**
     * The settle lets a dialog that has just been shown attach before the tag lookup; a popup that
     * was never shown gives null.
     */
    private static DialogFragment popup(SelectionActivity activity, String tag) {
        settle(100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment popup, int id) {
        return ((TextView) popup.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void picturesShowFourAPageWithDotsArrowsBadgeAndHome() {
        SelectionActivity activity = start("germany");
        ViewPager pager = activity.findViewById(R.id.pager);
        // Germany spans two pages, and the dot tabs must match that count.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabDots)).getTabCount());
        assertNotNull(activity.findViewById(R.id.categoryBadge).getBackground());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertNotNull(((ImageView) slot(activity, 0, 3).findViewById(R.id.image)).getDrawable());
        View prev = activity.findViewById(R.id.page_prev);
        View next = activity.findViewById(R.id.page_next);
        // On the first page the back arrow is hidden.
        assertEquals(View.INVISIBLE, prev.getVisibility());

        next.performClick();
        settle(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // The second page is only partly filled: slot 1 shows and slot 2 is INVISIBLE.
        assertEquals(View.VISIBLE, slot(activity, 1, 1).getVisibility());
        assertEquals(View.INVISIBLE, slot(activity, 1, 2).getVisibility());
        // A further click on the last page leaves the pager on item 1.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());

        prev.performClick();
        settle(300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        activity.findViewById(R.id.btnHome).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPartPageCountsAsAPage() {
        // America's pictures fill only part of one page, and that still counts as one page.
        assertEquals(1, ((ViewPager) start("america").findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void rewardPicturesAreLockedAndOpenTheOfferOthersOpenColouring() {
        // The price has to be set before start so the offer text can include it.
        MyApplication.getInstance().getBilling().setPrice("p_premium", "2 €");
        SelectionActivity activity = start("germany");
        assertTrue(locked(activity, 2));
        slot(activity, 0, 2).performClick();
        DialogFragment offer = popup(activity, "PopupVideoAd");
        assertEquals("All pictures and no ads for 2 €", text(offer, R.id.premiumTxtPrice));
        offer.dismiss();

        slot(activity, 0, 0).performClick();
        // getNextStartedActivity takes the intent off the queue, so each launch can be checked
        // only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), intent.getComponent().getClassName());
        // Slot 0 opens pic_0.png, with pic_0m.png as the second file name.
        assertEquals("pic_0.png", intent.getStringExtra("picBName"));
        assertEquals("pic_0m.png", intent.getStringExtra("picMName"));
        assertEquals("germany", intent.getStringExtra("category"));
    }

    @Test
    public void bonusRewardPicturesOfferTheirCategoryPurchase() {
        MyApplication.getInstance().getBilling().setPrice("p_train_standart", "1 €");
        SelectionActivity activity = start("train");
        slot(activity, 0, 2).performClick();
        DialogFragment offer = popup(activity, "PopupVideoAdStandart");
        // For a train picture the offer names its category and shows the category's own price.
        assertEquals("All pictures of the category \"Trains\"", text(offer, R.id.standartCategoryTxt0));
        assertEquals("Unlock for 1 €", text(offer, R.id.standartTxtPrice));
        // No premium price was set here, so the premium line ends in a bare trailing space.
        assertEquals("All pictures and no ads for ", text(offer, R.id.premiumTxtPrice));
    }

    @Test
    public void theOlderStandardOfferIsShownAgainAfterRecreation() {
        SelectionActivity activity = start("train");
        // The offer is shown directly, with a BillingProcessor built from null arguments, so that
        // only its restore after recreation is tested.
        PopupVideoAdStandart.showPopup(activity, "train", new BillingProcessor(activity, null, null), activity);
        settle(100);
        // After recreate() the same tag must still find the popup, with its category text
        // restored.
        activity = controller.recreate().get();
        assertEquals("All pictures of the category \"Trains\"", text(popup(activity, "PopupVideoAdStandart"), R.id.standartCategoryTxt0));
    }

    @Test
    public void aSavedPictureIsOpenEvenWhenLocked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty pic_2m.png in the germany bitmaps folder unlocks slot 2 while slot 3, which has
        // no file, stays locked.
        new java.io.File(app.getDir("bitmaps_germany", Context.MODE_PRIVATE), "pic_2m.png").createNewFile();
        SelectionActivity activity = start("germany");
        assertTrue(!locked(activity, 2) && locked(activity, 3));
        slot(activity, 0, 2).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStandardPurchaseUnlocksTheBonusCategoriesOnly() {
        // Owning the train category purchase unlocks space, and the banner still shows, so this is
        // not premium.
        MyApplication.getInstance().getBilling().markOwned("p_train_standart");
        SelectionActivity space = start("space");
        assertTrue(!locked(space, 2));
        slot(space, 0, 2).performClick();
        assertNotNull(shadowOf(space).getNextStartedActivity());
        assertEquals(View.VISIBLE, space.findViewById(R.id.adView).getVisibility());
        // The first activity is destroyed before the next start() replaces the controller.
        controller.pause().stop().destroy();

        SelectionActivity germany = start("germany");
        slot(germany, 0, 2).performClick();
        // Germany still offers the video, so the category purchase does not reach it.
        assertNotNull(popup(germany, "PopupVideoAd"));
    }

    @Test
    public void premiumUnlocksEverythingAndHidesTheBanner() {
        // Premium unlocks both reward slots and sets the banner to GONE.
        MyApplication.getInstance().getBilling().markOwned(BuildConfig.PURCHASE_PREMIUM);
        SelectionActivity activity = start("germany");
        assertTrue(!locked(activity, 2) && !locked(activity, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        slot(activity, 0, 3).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // After recreation the unlocks still hold.
        activity = controller.recreate().get();
        settle(300);
        assertTrue(!locked(activity, 2) && !locked(activity, 3));
    }

    @Test
    public void watchWithNoVideoLoadedSaysSoAndTheButtonWaits() {
        SelectionActivity activity = start("germany");
        slot(activity, 0, 2).performClick();
        DialogFragment offer = popup(activity, "PopupVideoAd");
        offer.requireView().findViewById(R.id.btnWatch).performClick();
        assertEquals(View.VISIBLE, offer.requireView().findViewById(R.id.videoInactiveState).getVisibility());
        assertEquals(View.INVISIBLE, offer.requireView().findViewById(R.id.btnWatch).getVisibility());
        assertNotNull(popup(activity, "PopupVideoNotLoad"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PopupVideoAd"));
    }

    @Test
    @Config(shadows = ShadowRewardedAd.class)
    public void anEarnedRewardOpensThePictureAndTheCountdownResumes() {
        // The static flag is set before start and stays set for later tests until it is changed
        // again.
        ShadowRewardedAd.earned = true;
        SelectionActivity activity = start("germany");
        slot(activity, 0, 2).performClick();
        popup(activity, "PopupVideoAd").requireView().findViewById(R.id.btnWatch).performClick();
        // The earned reward opens the picture that was clicked: slot 2 gives pic_2.png.
        assertEquals("pic_2.png", shadowOf(activity).getNextStartedActivity().getStringExtra("picBName"));

        slot(activity, 0, 2).performClick();
        DialogFragment again = popup(activity, "PopupVideoAd");
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.videoInactiveState).getVisibility());
        // The pattern accepts 04:00 to 05:59, so the countdown counts as started whether or not a
        // second has ticked.
        assertTrue(text(again, R.id.videoTimerTxt).matches("0[45]:[0-5][0-9]"));
    }

    @Test
    @Config(shadows = ShadowRewardedAd.class)
    public void aClosedVideoShowsTheCancelMessageAndNoCountdownLater() {
        // With earned false the shadow only opens and then closes the ad.
        ShadowRewardedAd.earned = false;
        SelectionActivity activity = start("germany");
        slot(activity, 0, 2).performClick();
        popup(activity, "PopupVideoAd").requireView().findViewById(R.id.btnWatch).performClick();
        assertNotNull(popup(activity, "PopupVideoCancel"));
        // A closed video launches no picture.
        assertNull(shadowOf(activity).getNextStartedActivity());
        slot(activity, 0, 2).performClick();
        // The Watch button is visible again, so no countdown was started.
        assertEquals(View.VISIBLE, popup(activity, "PopupVideoAd").requireView().findViewById(R.id.btnWatch).getVisibility());
    }

    @Test
    public void theCountdownShowsMinutesAndSecondsLeftAndEnds() {
        SelectionActivity activity = start("germany");
        long fifteenSecondsAgo = System.currentTimeMillis() - 15_000;
        // Backdating the timestamp by 15 seconds leaves 285 seconds of the wait, which shows as
        // 04:45, or 04:44 once a second ticks.
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong(activity.getString(R.string.timerPrefsTimeStamp), fifteenSecondsAgo).commit();
        PopupVideoAd.newInstance("").show(activity);
        DialogFragment popup = popup(activity, "PopupVideoAd");
        assertTrue(text(popup, R.id.videoTimerTxt).matches("04:4[45]"));
        // Running the main looper for those 285 seconds ends the wait, so the Watch button comes
        // back and the inactive state hides.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(285, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, popup.requireView().findViewById(R.id.btnWatch).getVisibility());
        assertEquals(View.INVISIBLE, popup.requireView().findViewById(R.id.videoInactiveState).getVisibility());
    }

    @Test
    public void theRateDialogComesAfterThreeLaunchesAndThreeDays() throws Exception {
        // Clearing AppRate's static singleton by reflection makes each start() build a fresh
        // instance that reads the current preferences.
        Field singleton = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        start("germany");
        // A first launch right after install shows no rate dialog.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();

        singleton.set(null, null);
        // The install date is four days old and the stored launch count is 2, so this start brings
        // the count to three launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4))
                .putInt("android_rate_launch_times", 2).commit();
        start("germany");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
