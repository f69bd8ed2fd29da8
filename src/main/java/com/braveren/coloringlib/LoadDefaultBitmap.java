package com.braveren.coloringlib;

import android.graphics.Bitmap;

/**
 * Gets the line art once it is there. isLoadedResource is true when the picture still has to be
 * fitted to the view, false when it already is.
 */
public interface LoadDefaultBitmap {
    void onResourceReady(Bitmap resource, boolean isLoadedResource);

    void onLoadFailed();
}
