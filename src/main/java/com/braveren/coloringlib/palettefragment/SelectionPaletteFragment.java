/*
 * Palette page whose colour buttons choose a plain colour through the inherited onColorClick. It
 * adds only the factory methods that store the page's arguments.
 */
package com.braveren.coloringlib.palettefragment;

/**
 * A palette page whose colour buttons choose a plain colour.
 */
public class SelectionPaletteFragment extends SelectionPaletteCore {

    public static SelectionPaletteFragment newInstance(int position, boolean pickerPage, boolean glitterPage,
                                                       int layout, int colorsNum, int colorHistNum) {
        SelectionPaletteFragment fragment = new SelectionPaletteFragment();
        // The arguments go into the bundle so they come back when the fragment is recreated.
        fragment.setArguments(arguments(position, pickerPage, glitterPage, layout, colorsNum, colorHistNum));
        return fragment;
    }

    public static SelectionPaletteFragment newInstance(int position, boolean pickerPage, int layout,
                                                       int colorsNum, int colorHistNum) {
        // The short form leaves the glitter page off, which hides colorGlitterButton.
        return newInstance(position, pickerPage, false, layout, colorsNum, colorHistNum);
    }
}
