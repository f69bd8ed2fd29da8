/*
 * Drives ColoringActivity, and its subclass RecyclerPaletteActivity, on an 800x480 landscape
 * screen. It checks loading, filling, zoom and pan, the palette pages, the picker and dropper,
 * undo, reset, share, saving on exit, interstitials and glitter. start opens picture pic_0 of
 * category germany and settles for 400 ms. It keeps the controller so that a test can pause, stop
 * and destroy the activity before starting another. Helpers read the coloured bitmap at its
 * centre, at pixel (3, 3) or down the centre column. They also tap the coloring view, and find
 * palette pages and their buttons by position and by id name.
 */
package com.obtanix.coloringcarsgerman;

import static com.obtanix.coloringcarsgerman.AppTestSupport.settle;
import static com.obtanix.coloringcarsgerman.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.TouchImageView;
import com.braveren.coloringlib.palettefragment.SelectionPaletteCore;
import com.obtanix.coloringcarsgerman.fragment.SelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ColoringActivityTest {

    private static final int RED = Color.RED;
    private ActivityController<? extends ColoringActivity> controller;

    private <T extends ColoringActivity> T start(Class<T> type) {
        // The extras name the category and two file names. Later tests find pic_0.png saved at
        // full size and pic_0m.png saved at about half width in bitmaps_germany.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("category", "germany").putExtra("picBName", "pic_0.png").putExtra("picMName", "pic_0m.png");
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        // The controller is kept in a field so a test can tear this activity down before calling
        // start again.
        controller = started;
        settle(400);
        return started.get();
    }

    private ColoringActivity start() {
        return start(ColoringActivity.class);
    }

    private static TouchImageView view(Activity activity) {
        return activity.findViewById(R.id.coloringView);
    }

    private static void tap(Activity activity, float x, float y) {
        // The down and up events go to the same point 50 ms apart, which the view is expected to
        // read as a tap rather than a drag.
        touch(view(activity), MotionEvent.ACTION_DOWN, x, y, 1000);
        touch(view(activity), MotionEvent.ACTION_UP, x, y, 1050);
    }

    private static void tapCentre(Activity activity) {
        tap(activity, view(activity).getWidth() / 2f, view(activity).getHeight() / 2f);
    }

    private static int centre(ColoringActivity activity) {
        Bitmap bitmap = activity.getColoring().getUpdatedBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The picture from the centre down, as runs of red (R), line (L), white (W) and other (?).
     */
    private static String downFromCentre(ColoringActivity activity) {
        Bitmap bitmap = activity.getColoring().getUpdatedBitmap();
        StringBuilder runs = new StringBuilder();
        for (int y = bitmap.getHeight() / 2; y < bitmap.getHeight(); y++) {
            int c = bitmap.getPixel(bitmap.getWidth() / 2, y);
            // A pixel counts as line when both its red and blue channels are below 0x66. The
            // in-between shades that filtered scaling leaves at the edges of lines fall into '?'.
            char kind = c == RED ? 'R' : c == Color.WHITE ? 'W' : Color.red(c) < 0x66 && Color.blue(c) < 0x66 ? 'L' : '?';
            // Only a change of kind is appended, so a column of white, white, line, white reads
            // "WLW".
            if (runs.length() == 0 || runs.charAt(runs.length() - 1) != kind) runs.append(kind);
        }
        return runs.toString();
    }

    private static int corner(ColoringActivity activity) {
        // Pixel (3, 3) lies in a region that the tests expect lines to separate from the centre: a
        // centre fill leaves it white, and a tap there fills it.
        return activity.getColoring().getUpdatedBitmap().getPixel(3, 3);
    }

    private static SelectionPaletteCore page(ColoringActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their position argument rather than by their order in the
            // fragment list.
            if (fragment instanceof SelectionPaletteCore && fragment.requireArguments().getInt("position") == position) {
                return (SelectionPaletteCore) fragment;
            }
        }
        throw new AssertionError("no palette page " + position);
    }

    private static ImageView colorButton(ColoringActivity activity, int position, int i) {
        return page(activity, position).requireView().findViewById(
                activity.getResources().getIdentifier("colorButton" + i, "id", activity.getPackageName()));
    }

    private static int createdFrom(ImageView view) {
        // getCreatedFromResId tells which drawable resource the button shows, so the tests can
        // tell the selected state from the unselected one.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLineArtOpensAtTheViewSizeAndASavedColouringInstead() {
        ColoringActivity activity = start();
        Bitmap bitmap = activity.getColoring().getUpdatedBitmap();
        assertEquals(view(activity).getWidth(), bitmap.getWidth());
        assertEquals(view(activity).getHeight(), bitmap.getHeight());
        // The expected pattern from the centre down is white, then line, then white, with an
        // optional in-between shade on each side of the line.
        assertTrue(downFromCentre(activity).matches("W\\??L\\??W"));
        // sameAs compares pixels, so the view shows exactly the colouring's bitmap.
        assertTrue(((BitmapDrawable) view(activity).getDrawable()).getBitmap().sameAs(bitmap));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // The first activity is torn down before a blue picture is saved under the folder and name
        // that the activity reads. The next start must then load that picture instead of the line
        // art.
        controller.pause().stop().destroy();
        Bitmap saved = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        saved.eraseColor(Color.BLUE);
        new ImageSaver(activity).setDirectoryName("bitmaps_germany").setFileName("pic_0.png").save(saved);
        assertEquals(Color.BLUE, centre(start()));
    }

    @Test
    public void aTapFillsTheTouchedAreaUpToTheLines() {
        ColoringActivity activity = start();
        tapCentre(activity);
        // After the centre tap the column reads red, then line, then white: the fill stopped at
        // the outline and the corner stayed white.
        assertTrue(downFromCentre(activity).matches("RL\\??W"));
        assertEquals(Color.WHITE, corner(activity));
        tap(activity, 3, 3);
        assertEquals(RED, corner(activity));
    }

    @Test
    public void pinchZoomsDragPansAndATapStillFillsWhereItLands() {
        ColoringActivity activity = start();
        TouchImageView view = view(activity);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = 2000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        // The action packs pointer index 1 with ACTION_POINTER_INDEX_SHIFT, which makes it a
        // second-finger down while the first finger is still on the screen.
        view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        // Each move widens the gap between the two fingers. It grows from 40 pixels to 400 pixels,
        // ten times the starting gap, so the zoom is expected to pass 2.
        for (int d = 40; d <= 200; d += 20) view.dispatchTouchEvent(pinch(t + d, MotionEvent.ACTION_MOVE, cx, cy, d));
        view.dispatchTouchEvent(pinch(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 200));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, cx - 200, cy, 0));
        assertTrue(view.getCurrentZoom() > 2);
        float left = view.getZoomedRect().left;
        // A 60-pixel drag to the right moves the visible rect to the left in picture coordinates.
        // The drag must not fill anything, so the centre stays white.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy, 3000);
        touch(view, MotionEvent.ACTION_MOVE, cx + 60, cy, 3100);
        touch(view, MotionEvent.ACTION_UP, cx + 60, cy, 3400);
        assertTrue(view.getZoomedRect().left < left);
        assertEquals(Color.WHITE, centre(activity));

        // After zoom and pan, a tap at the screen centre must still land in the region that holds
        // the picture's centre and fill it.
        tapCentre(activity);
        assertEquals(RED, centre(activity));
    }

    private static MotionEvent pinch(long time, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - half;
        coords[1].x = cx + half;
        coords[0].y = coords[1].y = cy;
        // Both pointers share the down time 2000 of the first ACTION_DOWN. Pointer 0 keeps id 0
        // and pointer 1 gets id 1.
        return MotionEvent.obtain(2000, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePaletteHasSixPagesWithArrowsAndMarksTheChosenColour() {
        ColoringActivity activity = start();
        ViewPager2 pager = activity.findViewById(R.id.pagerPalette);
        View prev = activity.findViewById(R.id.pal_prev);
        View next = activity.findViewById(R.id.pal_next);
        assertEquals(6, pager.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        // Button 0 on page 0 is the selected colour when the activity starts, and prev is hidden
        // on the first page.
        assertEquals(R.drawable.btn_color_selected, createdFrom(colorButton(activity, 0, 0)));

        // The pager has six pages, so six next clicks take it past the last page. It stays on page
        // 5, with next hidden and prev shown.
        for (int i = 0; i < 6; i++) next.performClick();
        settle(200);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertNotNull(page(activity, 5).getColorPickerButton());
        // Only the last page has a picker button. On page 4 the button's parent is GONE, so the
        // layout still contains the view but hides it.
        assertEquals(null, page(activity, 4).getColorPickerButton());
        assertEquals(View.GONE, ((View) page(activity, 4).requireView().findViewById(R.id.colorPickerButton).getParent()).getVisibility());

        ImageView black = colorButton(activity, 5, 13);
        // Choosing black on page 5 unselects button 0 on page 0, so a single selection spans all
        // pages.
        black.performClick();
        assertEquals(R.drawable.btn_color_selected, createdFrom(black));
        assertEquals(R.drawable.btn_color_unselected, createdFrom(colorButton(activity, 0, 0)));
        prev.performClick();
        settle(200);
        assertEquals(View.VISIBLE, next.getVisibility());
        // After moving back a page, a tap still paints with black.
        tapCentre(activity);
        assertEquals(Color.BLACK, centre(activity));
    }

    @Test
    public void thePickerSetsAnyColourAndPutsItFirstInTheKeptHistory() {
        ColoringActivity activity = start();
        page(activity, 5).getColorPickerButton().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(com.braveren.coloringlib.R.id.colorPickerRed)).setProgress(0x12);
        ((SeekBar) dialog.findViewById(com.braveren.coloringlib.R.id.colorPickerGreen)).setProgress(0x34);
        ((SeekBar) dialog.findViewById(com.braveren.coloringlib.R.id.colorPickerBlue)).setProgress(0x56);
        // The three SeekBars set the red, green and blue channels, and the positive button applies
        // the colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        int picked = Color.rgb(0x12, 0x34, 0x56);
        tapCentre(activity);
        assertEquals(picked, centre(activity));
        ImageView hist0 = page(activity, 5).requireView().findViewById(R.id.colorHist0);
        assertEquals(picked, hist0.getTag());
        // The picked colour is also stored in shared preferences under colorHist0, which is what
        // lets it survive a restart.
        assertEquals(picked, activity.getSharedPreferences(activity.getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE)
                .getInt("colorHist0", 0));

        // Six more colours, 1 to 6, are then set. Each new colour goes first, so slot i holds 6 -
        // i, and the picked colour is pushed out of the six slots.
        for (int c = 1; c <= 6; c++) activity.setColorFromDialog(c);
        for (int i = 0; i < 6; i++) {
            ImageView slot = page(activity, 5).requireView().findViewById(
                    activity.getResources().getIdentifier("colorHist" + i, "id", activity.getPackageName()));
            assertEquals(6 - i, slot.getTag());
        }
        controller.pause().stop().destroy();
        // After a restart, slot 5 still holds 1, so the history comes back from preferences.
        ImageView kept = page(start(), 5).requireView().findViewById(R.id.colorHist5);
        assertEquals(1, kept.getTag());
    }

    @Test
    public void theDropperTakesTheColourOfTheNextTap() {
        ColoringActivity activity = start();
        tapCentre(activity);
        // A colour from page 1 is chosen, then the dropper is turned on. The dropper tap on the
        // red centre takes red, turns the dropper off and paints nothing. The corner tap then
        // paints red.
        colorButton(activity, 1, 3).performClick();
        View dropper = page(activity, 5).getColorDropperButton();
        dropper.performClick();
        assertTrue(dropper.isSelected());
        tapCentre(activity);
        assertFalse(dropper.isSelected());
        assertEquals(RED, centre(activity));
        tap(activity, 3, 3);
        assertEquals(RED, corner(activity));
    }

    @Test
    public void stepBackUndoesTheLastFill() {
        ColoringActivity activity = start();
        tapCentre(activity);
        tap(activity, 3, 3);
        // One step back undoes only the latest fill, at the corner. The earlier centre fill stays.
        activity.findViewById(R.id.btnStepBack).performClick();
        assertEquals(Color.WHITE, corner(activity));
        assertEquals(RED, centre(activity));
    }

    @Test
    public void resetAsksTwiceThenReloadsTheLineArt() {
        ColoringActivity activity = start();
        tapCentre(activity);
        activity.findViewById(R.id.btnReset).performClick();
        settle(100);
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopupReset");
        // Reset asks twice. The yes button of PopupReset opens an AlertDialog, and its positive
        // button reloads the line art and shows a toast.
        popup.requireView().findViewById(R.id.btnYes).performClick();
        settle(100);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(Color.WHITE, centre(activity));
        assertEquals(activity.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() {
        ColoringActivity activity = start();
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture is shared as a file-provider content URI. It points at images/Coloring.png,
        // which the test then finds in the cache directory.
        assertEquals(Uri.parse("content://com.obtanix.coloringcarsgerman.fileprovider/images/Coloring.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.obtanix.coloringcarsgerman"));
        assertTrue(new File(activity.getCacheDir(), "images/Coloring.png").isFile());
        controller.pause().stop().destroy();

        Intent intent = new Intent(activity, ColoringActivity.class).putExtra("category", "germany")
                .putExtra("picBName", "pic_0.png").putExtra("picMName", "pic_0m.png");
        // This activity only goes through create, start and resume, without the settling that
        // start() adds. A share tap at that point is expected to start nothing.
        ColoringActivity loading = Robolectric.buildActivity(ColoringActivity.class, intent).create().start().resume().get();
        loading.findViewById(R.id.btnShare).performClick();
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void leavingSavesTheColouringAndTheSelectionShowsIt() {
        ColoringActivity activity = start();
        tapCentre(activity);
        int width = activity.getColoring().getUpdatedBitmap().getWidth();
        // Back finishes the activity, and the saved files are checked only after destroy.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        ImageSaver saver = new ImageSaver(activity).setDirectoryName("bitmaps_germany");
        assertEquals(width, saver.setFileName("pic_0.png").load().getWidth());
        Bitmap thumbnail = saver.setFileName("pic_0m.png").load();
        // The smaller picture is expected to be half the width, allowing one pixel for rounding.
        assertEquals(width / 2, thumbnail.getWidth(), 1);

        Intent intent = new Intent(activity, SelectionActivity.class).putExtra("category", "germany");
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
        settle(300);
        Fragment page = selection.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelectionFragment).findFirst().get();
        ImageView image = page.requireView().findViewById(R.id.imageView0).findViewById(R.id.image);
        // The selection page loads the picture into its ImageView asynchronously, so the test
        // waits until a drawable appears.
        AppTestSupport.settleUntil(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void leavingShowsAnInterstitialOnlyWhileAdsAreOn() {
        // The shadow's counter is static, so it is reset first to count only this test's
        // interstitials.
        ShadowInterstitialAd.shown = 0;
        start().findViewById(R.id.btnBack).performClick();
        assertEquals(1, ShadowInterstitialAd.shown);
        controller.pause().stop().destroy();

        // With premium owned, ads are off, so back shows no interstitial and the count stays at 1.
        MyApplication.getInstance().getBilling().markOwned(BuildConfig.PURCHASE_PREMIUM);
        ColoringActivity activity = start();
        assertFalse(MyApplication.getInstance().getShowAds());
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(1, ShadowInterstitialAd.shown);
    }

    @Test
    public void aSubclassCanUseTheRecyclerPaletteAndTheLibrarySounds() {
        RecyclerPaletteActivity.glitter = false;
        RecyclerPaletteActivity activity = start(RecyclerPaletteActivity.class);
        assertEquals(4 + 1 + 6, activity.palette.getAdapter().getItemCount());
        tapCentre(activity);
        assertEquals(RED, centre(activity));
        // Clicking item 2 is expected to choose blue. notifyDataSetChanged and the settle let the
        // list rebind before the corner tap.
        activity.palette.getChildAt(2).findViewById(R.id.colorPaletteImage).performClick();
        activity.palette.getAdapter().notifyDataSetChanged();
        settle(100);
        tap(activity, 3, 3);
        assertEquals(Color.BLUE, corner(activity));
        // reset clears tones recorded earlier, so the count covers only the step-back click, which
        // plays exactly one tone.
        ShadowToneGenerator.reset();
        activity.findViewById(R.id.btnStepBack).performClick();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void theGlitterAdapterGivesAGlitterButtonThatFillsWithStars() {
        RecyclerPaletteActivity.glitter = true;
        RecyclerPaletteActivity activity = start(RecyclerPaletteActivity.class);
        activity.setGlitterOptions(12, 255, 4, 0);
        View glitter = activity.palette.getChildAt(4).findViewById(R.id.colorGlitterButton);
        assertTrue(glitter.isShown());
        glitter.performClick();
        assertTrue(activity.isGlitterActive());
        tapCentre(activity);
        Bitmap bitmap = activity.getColoring().getUpdatedBitmap();
        int stars = 0;
        // This counts the non-white pixels in a 120-pixel stretch across the centre row. More than
        // 10 means stars were drawn, while the corner outside the filled area stays white.
        for (int x = bitmap.getWidth() / 2 - 60; x < bitmap.getWidth() / 2 + 60; x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) != Color.WHITE) stars++;
        }
        assertTrue(stars > 10);
        assertEquals(Color.WHITE, corner(activity));
    }
}
