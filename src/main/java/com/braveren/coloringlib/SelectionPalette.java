/*
 * Runs a color palette for a coloring screen in one of two modes chosen before setup: a ViewPager2
 * of palette fragments (setResources, then initPalettePager) or a two-column RecyclerView grid
 * (setResourcesRecyclerView, optionally rvOrientation, then initRV). Swatch clicks go through
 * setColorButton and its variants. Each one marks the new swatch, passes its color to Coloring
 * through setColor, and then remembers the swatch as oldColorView so the next pick can unmark it.
 * A plain color, glitter and the color dropper share flags here, and turning one on clears the
 * marks of the others. Subclasses supply the marking styles and counts, and recent colors are kept
 * in a shifting history saved to SharedPreferences.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.braveren.coloringlib.adapter.PaletteRVAdapterGlitter;
import com.braveren.coloringlib.adapter.PaletteRVCallback;
import com.braveren.coloringlib.model.ColorHistButtons;
import com.braveren.coloringlib.palettefragment.SPFragmentGlitterButtons;
import com.braveren.coloringlib.palettefragment.SelectionPaletteCore;
import com.braveren.coloringlib.palettefragment.SelectionPaletteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses define how a button looks when marked or unmarked, how many history slots and pager
 * pages there are, and may override the pager and RecyclerView adapter types.
 */
public abstract class SelectionPalette extends AppCompatActivity implements PaletteRVCallback, ColorPickerDialog.IColorPickerDialogListener  {

    private static final String TAG = SelectionPalette.class.getSimpleName();
    /**
     * Filled with the application package name by initRV and initPalettePager; being static, every
     * instance sees the last value written.
     */
    public static String PACKAGE_NAME;
    /**
     * Mode switch read throughout: true after setResourcesRecyclerView (RecyclerView grid), false
     * after setResources (pager). It is static, so all instances share it, and it reads false
     * until one of those setters runs.
     */
    public static boolean RVorVP;
    /**
     * View types returned by PaletteRVAdapterDefault: 6 for a color swatch, which takes one of the
     * two grid columns, and 5 for the picker and dropper row, which the span lookup in initRV
     * widens to both columns.
     */
    private static final int COLOR_LIST_DEFAULT = 6;
    private static final int DROPPER_N_PICKER_DEFAULT = 5;

    /**
     * Chooses which fragment class and page arguments MyFragmentPagerAdapter uses;
     * GLITTER_BUTTONS_FIRST_ROW also turns the glitter-mode methods into no-ops through their
     * guards.
     */
    protected enum TypeAdapterVP {
        DEFAULT, GLITTER, GLITTER_BUTTONS_FIRST_ROW
    }

    /**
     * Chooses the RecyclerView adapter built in initRVAdapter.
     */
    protected enum TypeAdapterRV {
        DEFAULT, GLITTER
    }

    protected enum RV {
        HORIZONTAL, VERTICAL
    }

    /**
     * Recent-color history: the model array holds the colors loaded in initColorHist, and the view
     * array is filled as history rows are bound, so its entries stay null until their rows appear.
     */
    ColorHistButtons[] colorHistButtons;
    ImageView[] colorHistImageButtons;

    /**
     * History slot index most recently bound by PaletteRVAdapterDefault.
     */
    private int buttonI = 0;

    private ImageView nextButton;
    private ImageView prevButton;
    private RecyclerView rvPalette;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private ImageView colorPickerButton;
    private ImageView colorDropperButton;
    private ImageView glitterButton;
    /**
     * Adapter position of the picker row and the size of the RecyclerView view cache; set by
     * initRV.
     */
    private int countColors;
    private Coloring coloring;
    private ImageView oldColorView;
    private ImageView newColorView;
    /**
     * Last color applied through setColor or reported by the dialog; pickerPal opens the color
     * picker with it.
     */
    private int newColorPalette;
    private ViewPager2 pager;
    private RecyclerView.Adapter pagerAdapter;
    private int selectionPaletteRVItemLayout;
    private int selectionPaletteFragmentLayout;
    private ViewPager2 pagerPalette;
    /**
     * Pager page that was showing when setColor last ran in pager mode.
     */
    private int savedPosition = 0;


    int palI = 0;

    private boolean isColorDropperActiveFlag = false;
    /**
     * True until the first swatch selection, which is the automatic one made by setInitialColor or
     * by the first RecyclerView binding, so that selection plays no click sound.
     */
    private boolean firstPlayClick = true;
    private boolean glitterActive = false;
    /**
     * True while the selected swatch is a glitter swatch; decides whether the old swatch is
     * unmarked with the glitter style or the plain style.
     */
    private boolean glitterButtonsActive = false;
    private SharedPreferences prefs;
    private int rvOrientation = RecyclerView.HORIZONTAL;
    /**
     * Pager pages recorded by MyFragmentPagerAdapter: the first page supplies the starting swatch,
     * lastFragment holds the picker and dropper buttons and its own history, and glitterFragment
     * holds the glitter button.
     */
    private SelectionPaletteCore glitterFragment, lastFragment, firstFragment;

    /**
     * Turns on glitter mode and marks the glitter button: glitterFragment's button in pager mode,
     * or the one registered through setGlitterButton in RecyclerView mode. It then clears the
     * dropper and unmarks the selected swatch, so only one mode looks active. With
     * GLITTER_BUTTONS_FIRST_ROW it does nothing, since glitter is then picked per swatch through
     * setGlitterWithColor.
     */
    public void setGlitterActive() {

        if (getViewPagerType() != TypeAdapterVP.GLITTER_BUTTONS_FIRST_ROW) {
            glitterActive = true;
            if (!RVorVP) {
                markGlitterActive(glitterFragment.getColorGlitterButton());
            }else {
                markGlitterActive(glitterButton);
            }
            if (isColorDropperActive()) {
                setColorDropperInactive();
            }
            if (getOldColorView() != null) {
                markColorButtonInactive(getOldColorView());
            }
        }
    }

    /**
     * Clears glitter mode and its button mark; skipped for GLITTER_BUTTONS_FIRST_ROW in the same
     * way as setGlitterActive.
     */
    public void setGlitterInactive() {

        if (getViewPagerType() != TypeAdapterVP.GLITTER_BUTTONS_FIRST_ROW) {
            glitterActive = false;

            if (!RVorVP) {
                markGlitterInactive(glitterFragment.getColorGlitterButton());
            }else {
                markGlitterInactive(glitterButton);
            }
        }
    }

    /**
     * Click handler for the glitter button; clicking again while glitter is on changes nothing,
     * and it leaves firstPlayClick as it is.
     */
    public void setGlitter(View view) {

        if (!firstPlayClick) {
            ColoringActivityLib.playSound(0);
        }

        if (!isGlitterActive()) {
            setGlitterActive();
        }

    }

    public boolean isGlitterActive() {
        return this.glitterActive;
    }

    public boolean isGlitterButtonsActive() {
        return glitterButtonsActive;
    }

    protected abstract int getColorHistNum();

    protected int getColorsNum() {
        return 16;
    }

    protected abstract int getPalettePagesCount();

    /**
     * Turns on the dropper and marks its button, which comes from lastFragment in pager mode. It
     * unmarks the selected swatch in the style it was marked with, then leaves glitter mode and
     * clears the glitter-swatch flag.
     */
    protected void setColorDropperActive() {

        isColorDropperActiveFlag = true;
        if (!RVorVP) {
            markColorDropperActive(lastFragment.getColorDropperButton());
        }else {
            markColorDropperActive(colorDropperButton);
        }
        if (getOldColorView() != null) {
            if (isGlitterButtonsActive()) {
                markGlitterInactive(getOldColorView());
            } else {
                markColorButtonInactive(getOldColorView());
            }
        }

        if (isGlitterActive()) {

            setGlitterInactive();

            glitterButtonsActive = false;
        }

    }

    /**
     * Only clears the flag and the dropper mark; no swatch mark is restored here.
     */
    protected void setColorDropperInactive() {

        isColorDropperActiveFlag = false;

        if (!RVorVP) {
            markColorDropperInactive(lastFragment.getColorDropperButton());
        }else {
            markColorDropperInactive(colorDropperButton);
        }
    }

    /**
     * Marking hooks supplied by subclasses; each receives the view to restyle.
     */
    protected abstract void markColorButtonInactive(ImageView button);

    protected abstract void markColorButtonActive(ImageView button);

    protected boolean isColorDropperActive() {
        return this.isColorDropperActiveFlag;
    }

    protected abstract void markGlitterInactive(ImageView button);

    protected abstract void markGlitterActive(ImageView button);

    protected abstract void markColorDropperInactive(ImageView button);

    protected abstract void markColorDropperActive(ImageView button);

    public int getSelectionPaletteFragmentLayout() { return selectionPaletteFragmentLayout; }

    public void setSelectionPaletteFragmentLayout(int paletteFragmentLayout) {
        this.selectionPaletteFragmentLayout = paletteFragmentLayout;
    }

    /**
     * Plain pages by default; subclasses override this to get glitter pages.
     */
    protected TypeAdapterVP getViewPagerType() { return TypeAdapterVP.DEFAULT; }

    public int getNewColorPalette() {
        return newColorPalette;
    }

    public void setNewColorPalette(int newColorPalette) {
        this.newColorPalette = newColorPalette;
    }

    public String getPackage() {
        return getPackageName();
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public Coloring getColoring() {
        return coloring;
    }

    public ImageView getNewColorView() {
        return newColorView;
    }

    public void setNewColorView(ImageView newColorView) {
        this.newColorView = newColorView;
    }

    public ImageView getOldColorView() {
        return oldColorView;
    }

    public void setOldColorView(ImageView oldColorView) {
        this.oldColorView = oldColorView;
    }

    public ViewPager2 getPager() { return pager; }

    public void setPager(ViewPager2 viewPager2) { this.pager = viewPager2; }

    /**
     * Selects pager mode; must run before initPalettePager, which reads pagerPalette.
     */
    public void setResources (ViewPager2 pager, int selectionPaletteFragmentLayout ) {
        this.pagerPalette = pager;
        this.selectionPaletteFragmentLayout = selectionPaletteFragmentLayout;
        RVorVP = false;
    }

    /**
     * Selects RecyclerView mode; must run before initRV, which uses rvPalette and the item layout.
     */
    public void setResourcesRecyclerView (RecyclerView rvPalette, int selectionPaletteRVItemLayout) {
        this.rvPalette = rvPalette;
        this.selectionPaletteRVItemLayout = selectionPaletteRVItemLayout;
        RVorVP = true;
    }


    /**
     * Applies a color however it was picked. It sends the color to Coloring when one is set and
     * stores it for the picker dialog. It then unmarks the previously selected swatch, leaves
     * dropper and glitter modes, and tints the picker button with the color.
     */
    protected void setColor(int color) {
        if (getColoring() != null) {
            getColoring().setPaintColor(color);
        }
        this.setNewColorPalette(color);


        // Swatch click handlers mark the new swatch before calling here and only afterwards move
        // it into oldColorView, so oldColorView still points to the previous swatch; a re-click on
        // the same swatch is skipped so its fresh mark stays.
        if (getOldColorView() != null && getOldColorView() != getNewColorView()) {
            if (getOldColorView() != null) {
                if (isGlitterButtonsActive()) {
                    markGlitterInactive(getOldColorView());
                } else {
                    markColorButtonInactive(getOldColorView());
                }
            }
        }

        if (isColorDropperActive()) {
            setColorDropperInactive();
        }

        if (isGlitterActive()) {
            setGlitterInactive();
        }

        // In pager mode the picker button belongs to lastFragment and is tinted only once that
        // page has been created.
        if (!RVorVP) {
            savedPosition = getPager().getCurrentItem();

            if (lastFragment != null) {
                lastFragment.getColorPickerButton().setBackgroundColor(color);
            }
        }else {

            // In RecyclerView mode the picker button is captured when the picker row is bound;
            // before that it is null and no tint happens.
            if (colorPickerButton != null) {
                colorPickerButton.setBackgroundColor(color);
                Log.i("button", "set background color = " + color);
            }
        }
    }

    /**
     * Adapter callback handing over the glitter button that setGlitterActive marks in RecyclerView
     * mode.
     */
    @Override
    public void setGlitterButton(View view) {
        glitterButton = (ImageView) view;
    }

    /**
     * Selects a glitter swatch. The view must carry its color as an Integer tag, which setColor
     * applies.
     */
    public void setGlitterWithColor (View view) {

        if (!firstPlayClick) {
            ColoringActivityLib.playSound(0);
        }

        setNewColorView((ImageView) view);
        markGlitterActive(getNewColorView());
        setColor((int)getNewColorView().getTag());

        setOldColorView(getNewColorView());

        // Set only after setColor, so setColor has already unmarked the previous swatch in the
        // style it was marked with.
        glitterButtonsActive = true;
        firstPlayClick = false;
    }


    /**
     * Plain swatch click handler used by pager pages; the tag must hold an Integer color or the
     * cast fails.
     */
    public void setColorButton(View view) {

        if (!firstPlayClick) {
            ColoringActivityLib.playSound(0);
        }

        setNewColorView((ImageView) view);
        markColorButtonActive(getNewColorView());
        setColor((int)getNewColorView().getTag());

        setOldColorView(getNewColorView());

        // Cleared after setColor for the same reason as in setGlitterWithColor.
        glitterButtonsActive = false;
        firstPlayClick = false;

    }

    /**
     * RecyclerView variant of setColorButton; it leaves glitterButtonsActive unchanged.
     */
    public void setColorButtonFromRV(View view) {

        if (!firstPlayClick) {
            ColoringActivityLib.playSound(0);
        }

        setNewColorView((ImageView) view);
        markColorButtonActive(getNewColorView());
        setColor((int)getNewColorView().getTag());

        setOldColorView(getNewColorView());

        firstPlayClick = false;

    }

    /**
     * Adapter callbacks that store the dropper and picker buttons used in RecyclerView mode.
     */
    @Override
    public void setColorDropperButton(View view) {
        colorDropperButton = (ImageView) view;
    }

    @Override
    public void setColorPickerButton(View view) {
        colorPickerButton = (ImageView) view;
    }

    /**
     * The pager arrows move one page with smooth scrolling and stop at the ends; both go through
     * getPager, which is set only by initPalettePager.
     */
    public void prevPal(View w) {
        int cur = getPager().getCurrentItem();
        if (cur > 0) {
            getPager().setCurrentItem(cur - 1, true);
        }
    }

    public void nextPal(View w) {
        int cur = getPager().getCurrentItem();
        if (cur < getPalettePagesCount()-1) {
            getPager().setCurrentItem(cur + 1, true);
        }
    }

    /**
     * In pager mode the three fragment references are stored through the fragment manager, so
     * onCreate can point the fields at the restored page instances after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!RVorVP) {
            if (getViewPagerType() != TypeAdapterVP.GLITTER_BUTTONS_FIRST_ROW) {
                getSupportFragmentManager().putFragment(outState, "glitterFragment", glitterFragment);
                getSupportFragmentManager().putFragment(outState, "lastFragment", lastFragment);
                getSupportFragmentManager().putFragment(outState, "firstFragment", firstFragment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the preferences file that holds the color history; initColorHist and
        // saveColorToHist read it, so initRV must run after this.
        prefs = getSharedPreferences(getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);

        // Restores the references written by onSaveInstanceState; the check uses the static RVorVP
        // as it stands at this point.
        if (!RVorVP) {
            if (savedInstanceState != null) {
                glitterFragment = (SelectionPaletteCore) getSupportFragmentManager().getFragment(savedInstanceState, "glitterFragment");
                lastFragment = (SelectionPaletteCore) getSupportFragmentManager().getFragment(savedInstanceState, "lastFragment");
                firstFragment = (SelectionPaletteCore) getSupportFragmentManager().getFragment(savedInstanceState, "firstFragment");
            }
        }

    }

    /**
     * The value is read only when initRV builds the layout manager, so call this first.
     */
    protected void rvOrientation(RV rvPalette) {
        switch (rvPalette) {
            case HORIZONTAL:
                this.rvOrientation = RecyclerView.HORIZONTAL;
                break;
            case VERTICAL:
                this.rvOrientation = RecyclerView.VERTICAL;
                break;
            default:
                this.rvOrientation = RecyclerView.HORIZONTAL;
        }
    }

    /**
     * Default adapter choice; subclasses override this to use the glitter adapter.
     */
    protected TypeAdapterRV getRvAdapter () { return TypeAdapterRV.DEFAULT;}

    /**
     * Builds the RecyclerView palette: it loads the history, creates the adapter, and lays the
     * items out in a two-line grid running along rvOrientation. countColors is the picker row's
     * position, while history rows start at listColors.size() + 1, so the two line up when
     * countColors equals the list size. For example, 16 colors put the picker at 16 and six
     * history slots at 17 to 22.
     */
    public void initRV(Coloring coloring, List<Integer> listColors, int countColors) {

        this.coloring = coloring;
        this.countColors = countColors;
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // History must be loaded before the adapter is built, because the glitter adapter receives
        // both history arrays.
        initColorHist();

        int columns = 2;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns, rvOrientation, false);

        rvPalette.setDrawingCacheEnabled(true);
        rvPalette.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Keeps up to countColors bound rows cached off screen, so rows that scroll away keep
        // their views.
        rvPalette.setItemViewCacheSize(countColors);
        rvPalette.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));

        initRVAdapter(listColors);

        mLayoutManager = gridLayoutManager;

        // The lookup reads mAdapter at layout time, which comes after setAdapter below.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int itemViewType = mAdapter.getItemViewType(i);
                // these view types fill the whole row
                switch (itemViewType) {
                    case 0:
                    case 1:
                    case 3:
                    case DROPPER_N_PICKER_DEFAULT:
                        return 2;
                    default:
                        return 1;
                }
            }
        });


        rvPalette.setLayoutManager(mLayoutManager);

        rvPalette.setAdapter(mAdapter);
    }

    /**
     * Both adapters are built over the same list and item layout; the glitter one also gets the
     * history arrays and this activity as its callback.
     */
    private void initRVAdapter(List<Integer> mColorList) {

        switch (getRvAdapter()) {

            case DEFAULT:
                mAdapter = new PaletteRVAdapterDefault(mColorList, selectionPaletteRVItemLayout);
                break;
            case GLITTER:
                mAdapter = new PaletteRVAdapterGlitter(this, mColorList,
                        selectionPaletteRVItemLayout ,colorHistButtons, colorHistImageButtons,this);
                break;
            default:
                mAdapter = new PaletteRVAdapterDefault(mColorList, selectionPaletteRVItemLayout);
        }
    }

    /**
     * Creates one model per history slot holding the saved color, or light gray when none is
     * saved; the view array starts empty and is filled as rows bind.
     */
    private void initColorHist() {

        colorHistImageButtons = new ImageView[getColorHistNum()];
        colorHistButtons = new ColorHistButtons[getColorHistNum()];
        for (int i = 0; i < colorHistButtons.length; i++) {
            colorHistButtons[i] = new ColorHistButtons();
            int color = prefs.getInt(getColorHistKey(i), Color.parseColor("#cccccc"));
            colorHistButtons[i].setColor(color);
        }
    }

    private List<Integer> changeArrayPosition (List<Integer> list) {

        List<Integer> listCorrectorColorsPosition = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (i % 2 == 0) {
                int firstColor = list.get(i);
                listCorrectorColorsPosition.add(list.get(i+1));
                listCorrectorColorsPosition.add(firstColor);
            } else {
                listCorrectorColorsPosition.add(list.get(i));
            }
        }

        return listCorrectorColorsPosition;

    }

    /**
     * Routes a new color to the history: in pager mode lastFragment keeps its own history, while
     * the RecyclerView keeps it in this activity.
     */
    protected void saveColorToHistVariant (int paintColor) {
        if (!RVorVP) {
            lastFragment.saveColorToHist(paintColor);
        }else {
            saveColorToHist(paintColor);
        }
    }

    /**
     * Shifts every history color one slot toward the end, dropping the oldest, and puts the new
     * color in slot 0, writing all slots through one editor. Walking down from the end lets each
     * slot's old value be read before it is overwritten. With colors [A, B, C], saving D gives [D,
     * A, B].
     */
    private void saveColorToHist(int paintColor) {
        SharedPreferences.Editor ed = prefs.edit();
        for (int i = getColorHistNum() - 1; i > 0; i--) {
            setColorHistValue(i, getColorHistValue(i-1), ed);
        }
        setColorHistValue(0, paintColor, ed);
        ed.apply();
    }

    /**
     * One preference key per slot; slot 2, for example, is stored under colorHist2.
     */
    private String getColorHistKey(int i) {
        return "colorHist" + Integer.toString(i);
    }

    private int getColorHistValue(int i) {
        return colorHistButtons[i].getColor();
    }

    /**
     * Updates the model, repaints the slot's view if it has been bound, and queues the preference
     * write; the caller applies the editor.
     */
    private void setColorHistValue(int i, int c, SharedPreferences.Editor ed) {

        colorHistButtons[i].setColor(c);

        if (colorHistImageButtons[i] != null) {
            colorHistImageButtons[i].setTag(c);
            colorHistImageButtons[i].setBackgroundColor(c);
        }
        ed.putInt(getColorHistKey(i), c);
    }

    /**
     * Creates pager pages and records which created page is the first, the picker page and the
     * glitter page, checked in that order, so a first page is never recorded as either of the
     * others.
     */
    private class MyFragmentPagerAdapter extends FragmentStateAdapter {

        public MyFragmentPagerAdapter(@NonNull FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            SelectionPaletteCore selectionPaletteCore = null;

            // Defaults for a layout whose last page holds the picker and whose page before last
            // holds the glitter button.
            boolean isLastPage = (position == getPalettePagesCount()-1);
            boolean isFirstPage = (position ==0);
            boolean isPreLastPage = position ==  getPalettePagesCount() - 2;

            switch (getViewPagerType()) {
                case GLITTER:
                    selectionPaletteCore = SelectionPaletteFragment.newInstance(position, position == getPalettePagesCount() - 2, position == getPalettePagesCount() - 1,
                            getSelectionPaletteFragmentLayout(), getColorsNum(), getColorHistNum());
                    // with glitter the picker page comes before the glitter page
                    isLastPage = position == getPalettePagesCount() - 2;
                    isPreLastPage = position == getPalettePagesCount() - 1;
                    isFirstPage = (position ==0);
                    break;
                case DEFAULT:
                    selectionPaletteCore = SelectionPaletteFragment.newInstance(position, position == getPalettePagesCount()-1, getSelectionPaletteFragmentLayout(),
                            getColorsNum(), getColorHistNum());
                    isLastPage = (position == getPalettePagesCount()-1);
                    isFirstPage = (position ==0);
                    isPreLastPage = position ==  getPalettePagesCount() - 2;
                    break;
                // isPreLastPage keeps its default in this case, so the page before last is still
                // recorded as glitterFragment.
                case GLITTER_BUTTONS_FIRST_ROW:
                    selectionPaletteCore = SPFragmentGlitterButtons.newInstance(position, position == getPalettePagesCount()-1,
                            getSelectionPaletteFragmentLayout(), getColorsNum(), getColorHistNum());
                    isFirstPage = (position ==0);
                    isLastPage = (position == getPalettePagesCount()-1);
                    break;
            }

            // With 5 pages, DEFAULT records page 0 as first, page 4 as last and page 3 as glitter,
            // while GLITTER records 0 as first, 3 as last and 4 as glitter. The fields are set
            // only when the adapter creates a page.
            if (isFirstPage) {
                firstFragment = selectionPaletteCore;
            } else {
                if (isLastPage) {
                    lastFragment = selectionPaletteCore;
                } else {
                    if (isPreLastPage) {
                        glitterFragment = selectionPaletteCore;
                    }
                }
            }

            return selectionPaletteCore;
        }

        @Override
        public int getItemCount() {

            return getPalettePagesCount();
        }
    }

    /**
     * Builds the pager palette. The back arrow starts hidden because page 0 shows first. After the
     * adapter is attached, page changes update the arrows, and the first swatch is selected once
     * its page exists.
     */
    public void initPalettePager(Coloring coloring, ImageView backView, ImageView forwardView) {

        this.coloring = coloring;
        this.prevButton = backView;
        this.nextButton = forwardView;
        PACKAGE_NAME = this.getApplicationContext().getPackageName();
        backView.setVisibility(View.INVISIBLE);

        pager = pagerPalette;

        // A limit of pages - 1 means every page gets created from page 0, so the first, last and
        // glitter fragments are all recorded; ViewPager2 accepts only 1 or more here, so this
        // needs at least two pages.
        pager.setOffscreenPageLimit(getPalettePagesCount()-1);

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), getLifecycle());
        pager.setAdapter(pagerAdapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                buttonVisible(position);
            }
        });

        setInitialColor();
    }

    /**
     * Selects the first swatch of the first page as the starting color. The page is built
     * asynchronously, so until its first button exists this retries every 100 ms on the current
     * thread's Handler.
     */
    private void setInitialColor() {
        if (firstFragment != null && firstFragment.getFirstColorButton() != null) {
            if (getViewPagerType() != TypeAdapterVP.GLITTER_BUTTONS_FIRST_ROW) {
                setColorButton(firstFragment.getFirstColorButton());
            } else {
                setGlitterWithColor(firstFragment.getFirstColorButton());
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInitialColor();
                }
            }, 100);
        }
    }

    /**
     * Shows both arrows, then hides the back arrow on page 0 and the forward arrow on the last
     * page; with 4 pages, for example, page 3 shows only the back arrow.
     */
    private void buttonVisible (int position) {

        if (position>0 || position<getPalettePagesCount()-1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        }
        if (position == getPalettePagesCount()-1) {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Opens the color picker dialog seeded with the last applied color; the click sound always
     * plays here.
     */
    public void pickerPal(View view) {
        ColoringActivityLib.playSound(0);
        ColorPickerDialog.showDialog(this, getNewColorPalette());
    }

    /**
     * Dialog callback that only stores the color, so the next pickerPal opens with it.
     */
    @Override
    public void setColorToColorPickerButton(int color) {
        this.setNewColorPalette(color);
    }

    /**
     * Applies a color from the dialog. Clearing the new view makes setColor unmark the selected
     * swatch, since the swatch can no longer equal oldColorView; oldColorView keeps pointing at
     * it. The color then goes into the history.
     */
    @Override
    public void setColorFromDialog(int color) {

        this.setNewColorView(null);
        this.setColor(color);
        saveColorToHistVariant(color);
    }

    /**
     * Click handler for the dropper button; the dropper turns off again in setColor when the next
     * color is applied.
     */
    public void enableColorDropper (View view) {
        ColoringActivityLib.playSound(0);
        this.setColorDropperActive();
    }

    /**
     * Default RecyclerView adapter: the palette colors come first, then one picker and dropper
     * row, then one row per history slot. All rows are inflated from the same item layout and
     * switched by visibility.
     */
    public class PaletteRVAdapterDefault extends RecyclerView.Adapter<PaletteRVAdapterDefault.ViewHolder> {

        private List<Integer> mDataset;
        Context context;
        private final int selectionPaletteRVItemLayout;


        public PaletteRVAdapterDefault(List<Integer> values, int selectionPaletteRVItemLayout) {
            mDataset = values;
            Log.i("button", "color list size = " + values.size());
            this.selectionPaletteRVItemLayout = selectionPaletteRVItemLayout;
        }

        /**
         * Holds the three alternative parts of the item layout, each looked up by resource name.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImageView;
            LinearLayout colorPickerLayoutRV;
            ImageView colorHistLayoutRV;

            ViewHolder(View v) {
                super(v);

                mImageView = v.findViewById(getResId("colorPaletteImage", "id", v.getContext()));
                colorPickerLayoutRV = v.findViewById(getResId("colorPickerLayoutRV", "id", v.getContext()));
                colorHistLayoutRV  = v.findViewById(getResId("colorHist", "id", v.getContext()));
            }
        }

        /**
         * Only position countColors is the picker row; history rows get the swatch type and are
         * told apart by position in onBindViewHolder.
         */
        @Override
        public int getItemViewType(int i) {

            if (i == countColors) {
                return DROPPER_N_PICKER_DEFAULT;
            }
            else {
                return COLOR_LIST_DEFAULT;
            }
        }

        @NonNull
        @Override
        public PaletteRVAdapterDefault.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Stored for getResId, which takes the package name from it.
            context = parent.getContext();

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(selectionPaletteRVItemLayout, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Binding the picker row hands its picker and dropper buttons to the activity fields
            // used in RecyclerView mode.
            if (holder.getItemViewType() == DROPPER_N_PICKER_DEFAULT) {

                holder.colorPickerLayoutRV.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.GONE);
                holder.colorHistLayoutRV.setVisibility(View.GONE);
                colorPickerButton = holder.colorPickerLayoutRV.findViewById(getResId("colorPickerButton", "id", getApplicationContext()));
                colorDropperButton = holder.colorPickerLayoutRV.findViewById(getResId("colorDropperButton", "id", getApplicationContext()));

            } else {

                // Positions size + 1 through size + getColorHistNum are history rows, for example
                // 17 to 22 with 16 colors and 6 slots; every other position is a palette color.
                if ((position >= mDataset.size() + 1) && (position <= mDataset.size() + getColorHistNum())) {

                    holder.colorPickerLayoutRV.setVisibility(View.GONE);
                    holder.mImageView.setVisibility(View.GONE);
                    holder.colorHistLayoutRV.setVisibility(View.VISIBLE);

                    ImageView button = holder.colorHistLayoutRV.findViewById(getResId("colorHist", "id", getApplicationContext()));

                    // The history slot follows the adapter position, so a row bound again keeps
                    // its slot: the first row after the picker row is slot 0.
                    buttonI = position - mDataset.size() - 1;
                    int color = colorHistButtons[buttonI].getColor();
                    button.setTag(color);
                    button.setBackgroundColor(color);
                    colorHistButtons[buttonI].setColor(color);
                    // Keeping the bound view lets setColorHistValue repaint this slot when a color
                    // is saved.
                    colorHistImageButtons[buttonI] = button;
                }
                else {

                    holder.colorPickerLayoutRV.setVisibility(View.GONE);
                    holder.colorHistLayoutRV.setVisibility(View.GONE);
                    // The tag carries the color that setColorButtonFromRV reads back.
                    holder.mImageView.setTag(mDataset.get(position));
                    holder.mImageView.setBackgroundColor(mDataset.get(position));

                    // The first binding of position 0 selects the first palette color, as
                    // setInitialColor does in pager mode. Later bindings keep the user's choice.
                    if (position == 0 && firstPlayClick) setColorButtonFromRV(holder.mImageView);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One row per color, one per history slot and one picker row, for example 16 + 6 + 1 =
            // 23.
            return mDataset.size() + getColorHistNum() + 1;
        }

        /**
         * Resolves a resource id by name in the package of the stored context, returning -1 if the
         * lookup throws.
         */
        private int getResId(String resName, String resType, Context c)
        {
            try
            {
                return c.getResources().getIdentifier(
                        resName, resType,
                        context.getPackageName());
            }

            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }
        }

    }

}
