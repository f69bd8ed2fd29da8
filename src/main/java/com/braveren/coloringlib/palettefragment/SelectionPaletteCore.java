/*
 * Builds a palette page from a Bundle made by arguments(). onViewCreated reads it, colours each
 * colorButtonN with paletteColor, and wires the tool buttons to the activity. It also loads the
 * history colours from SharedPreferences. saveColorToHist shifts that history and writes it back,
 * so it needs onViewCreated to have run first; before that, prefs is null. The getters return null
 * for any tool this page does not show.
 */
package com.braveren.coloringlib.palettefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braveren.coloringlib.R;
import com.braveren.coloringlib.SelectionPalette;

/**
 * One page of the palette, inflated from the layout that the activity gives. Its views are found
 * by name: colorButton0.. for the colours, and colorPickerButton, colorDropperButton and
 * colorHist0.. (shown on the picker page only) and colorGlitterButton (on the glitter page only).
 * Clicks go to the SelectionPalette activity.
 */
public abstract class SelectionPaletteCore extends Fragment {

    /**
     * These keys link arguments() with onViewCreated, so both must use the same ones.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_PICKER_PAGE = "pickerPage";
    private static final String ARG_GLITTER_PAGE = "glitterPage";
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_COLORS_NUM = "colorsNum";
    private static final String ARG_HIST_NUM = "histNum";

    /**
     * Saturation and value of each page's colours; the sixth page holds greys from white to black.
     */
    private static final float[][] PAGE_TONES = {{1f, 1f}, {0.45f, 1f}, {1f, 0.6f}, {0.2f, 1f}, {0.8f, 0.35f}};

    private ImageView firstColorButton;
    private ImageView colorPickerButton;
    private ImageView colorDropperButton;
    private ImageView colorGlitterButton;
    private ImageView[] histButtons = new ImageView[0];
    private int[] histColors = new int[0];
    private SharedPreferences prefs;

    static Bundle arguments(int position, boolean pickerPage, boolean glitterPage, int layout, int colorsNum, int histNum) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_PICKER_PAGE, pickerPage);
        args.putBoolean(ARG_GLITTER_PAGE, glitterPage);
        args.putInt(ARG_LAYOUT, layout);
        args.putInt(ARG_COLORS_NUM, colorsNum);
        args.putInt(ARG_HIST_NUM, histNum);
        return args;
    }

    /**
     * Pages repeat every six.
     */
    static int paletteColor(int page, int i, int colorsNum) {
        if (page % 6 == 5) {
            // Greys run from white at i = 0 to black at i = colorsNum - 1. With 5 colours, i = 1
            // gives value 0.75.
            return Color.HSVToColor(new float[]{0f, 0f, 1f - (float) i / (colorsNum - 1)});
        }
        float[] tone = PAGE_TONES[page % 6];
        // Hues are spread evenly around the circle. With 12 colours, i = 3 gives hue 90.
        return Color.HSVToColor(new float[]{360f * i / colorsNum, tone[0], tone[1]});
    }

    /**
     * What a colour button does when clicked.
     */
    void onColorClick(View view) {
        palette().setColorButton(view);
    }

    SelectionPalette palette() {
        return (SelectionPalette) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id comes from the arguments, so each page can use its own layout.
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        int position = args.getInt(ARG_POSITION);
        int colorsNum = args.getInt(ARG_COLORS_NUM);
        for (int i = 0; i < colorsNum; i++) {
            ImageView button = find(view, "colorButton" + i);
            // Buttons missing from the layout are skipped, so a layout may hold fewer than
            // colorsNum buttons.
            if (button == null) continue;
            int color = paletteColor(position, i, colorsNum);
            button.setTag(color);
            button.setBackgroundColor(color);
            button.setOnClickListener(this::onColorClick);
            // The first colour button is kept only if the layout holds colorButton0.
            if (i == 0) firstColorButton = button;
        }

        boolean pickerPage = args.getBoolean(ARG_PICKER_PAGE);
        // A tool gets its click listener even when hidden, but tool returns it only when shown.
        colorPickerButton = tool(view, "colorPickerButton", pickerPage, v -> palette().pickerPal(v));
        colorDropperButton = tool(view, "colorDropperButton", pickerPage, v -> palette().enableColorDropper(v));
        colorGlitterButton = tool(view, "colorGlitterButton", args.getBoolean(ARG_GLITTER_PAGE), v -> palette().setGlitter(v));

        // The history keys are shared by every page that uses this preferences file.
        prefs = requireContext().getSharedPreferences(getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);
        int histNum = args.getInt(ARG_HIST_NUM);
        histButtons = new ImageView[histNum];
        histColors = new int[histNum];
        for (int i = 0; i < histNum; i++) {
            histButtons[i] = tool(view, "colorHist" + i, pickerPage, v -> palette().setColorButton(v));
            // A slot that was never saved starts with the default colour.
            setHist(i, prefs.getInt(getColorHistKey(i), Color.parseColor("#cccccc")));
        }
    }

    private ImageView find(View view, String name) {
        int id = getResources().getIdentifier(name, "id", requireContext().getPackageName());
        // An id of 0 means no view has that name in the package.
        return id == 0 ? null : view.findViewById(id);
    }

    private ImageView tool(View view, String name, boolean shown, View.OnClickListener onClick) {
        ImageView button = find(view, name);
        if (button == null) return null;
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        // A tool button stands in a frame with its word, which shows only with the button.
        if (button.getParent() != view) ((View) button.getParent()).setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(onClick);
        // Returning null lets the getters report which tools this page shows.
        return shown ? button : null;
    }

    private void setHist(int i, int color) {
        histColors[i] = color;
        // Hidden history buttons come back null from tool, but their colours are still kept in
        // histColors.
        if (histButtons[i] != null) {
            histButtons[i].setTag(color);
            histButtons[i].setBackgroundColor(color);
        }
    }

    private String getColorHistKey(int i) {
        return "colorHist" + i;
    }

    /**
     * Puts the colour first in the history and moves the others down one slot, dropping the
     * oldest; the history is kept in preferences.
     */
    public void saveColorToHist(int paintColor) {
        SharedPreferences.Editor editor = prefs.edit();
        // Running from the last slot down reads histColors[i - 1] before it is overwritten.
        // History [A, B, C] with X saved becomes [X, A, B].
        for (int i = histColors.length - 1; i >= 0; i--) {
            setHist(i, i == 0 ? paintColor : histColors[i - 1]);
            editor.putInt(getColorHistKey(i), histColors[i]);
        }
        // apply writes to disk in the background and reports no failure.
        editor.apply();
    }

    public ImageView getFirstColorButton() {
        return firstColorButton;
    }

    public ImageView getColorPickerButton() {
        return colorPickerButton;
    }

    public ImageView getColorDropperButton() {
        return colorDropperButton;
    }

    public ImageView getColorGlitterButton() {
        return colorGlitterButton;
    }
}
