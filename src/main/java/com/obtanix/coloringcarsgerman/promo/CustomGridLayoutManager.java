package com.obtanix.coloringcarsgerman.promo;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid for the promo popup: all apps in one row, up to MAX_COLUMNS, then further rows.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    private static final int MAX_COLUMNS = 4;

    public CustomGridLayoutManager(Context context, int itemCount) {
        super(context, Math.max(1, Math.min(itemCount, MAX_COLUMNS)));
    }
}
