package com.braveren.coloringlib.adapter;

import android.view.View;

/**
 * Gets the tool buttons of a RecyclerView palette once their row is bound.
 */
public interface PaletteRVCallback {
    void setGlitterButton(View view);

    void setColorDropperButton(View view);

    void setColorPickerButton(View view);
}
