/*
 * Palette page whose colour buttons call setGlitterWithColor on the activity instead of
 * setColorButton. Its arguments always pass false for the glitter page, so this page hides its own
 * colorGlitterButton.
 */
package com.braveren.coloringlib.palettefragment;

import android.view.View;

/**
 * A palette page whose colour buttons choose glitter with that colour.
 */
public class SPFragmentGlitterButtons extends SelectionPaletteCore {

    public static SPFragmentGlitterButtons newInstance(int position, boolean pickerPage, int layout,
                                                       int colorsNum, int colorHistNum) {
        SPFragmentGlitterButtons fragment = new SPFragmentGlitterButtons();
        // The arguments are stored in the bundle so they come back when the fragment is recreated.
        fragment.setArguments(arguments(position, pickerPage, false, layout, colorsNum, colorHistNum));
        return fragment;
    }

    @Override
    void onColorClick(View view) {
        // Overrides the plain colour choice of SelectionPaletteCore.
        palette().setGlitterWithColor(view);
    }
}
