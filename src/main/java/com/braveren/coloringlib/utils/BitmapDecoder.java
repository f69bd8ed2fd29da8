/*
 * Turns an asset path or an already decoded bitmap into a mutable ARGB_8888 bitmap that callers
 * can draw on. The Builder collects the layout flag and size, and build() copies them into final
 * fields. Both createBitmap overloads read only those fields, so one decoder gives every picture
 * the same target size. The asset overload decodes a stream and passes the result to the bitmap
 * overload. That overload either copies the picture at its own size or scales it to fit the layout
 * on a white background.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes mutable ARGB_8888 pictures at the view's size once the layout is known: the picture is
 * scaled to fit and centred on white, so a fraction of the view is the same fraction of the
 * picture. Before the layout is known, pictures keep their own size.
 */
public class BitmapDecoder {

    private static final String TAG = "BitmapDecoder";

    /**
     * These are fixed at construction. A false flag, or a width or height of zero or less, makes
     * createBitmap copy the picture at its own size instead of scaling it.
     */
    private final boolean layoutSet;
    private final int layoutWidth;
    private final int layoutHeight;

    private BitmapDecoder(Builder builder) {
        layoutSet = builder.layoutSet;
        layoutWidth = builder.layoutWidth;
        layoutHeight = builder.layoutHeight;
    }

    public Bitmap createBitmap(String assetPath, Context context) {
        // Try-with-resources closes the asset stream whether decoding succeeds or not. A missing
        // asset raises IOException and gives null. A stream BitmapFactory cannot decode gives a
        // null bitmap, which the overload below also returns as null.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return createBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e(TAG, "no picture " + assetPath, e);
            return null;
        }
    }

    public Bitmap createBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        if (!layoutSet || layoutWidth <= 0 || layoutHeight <= 0) {
            // The copy is a new mutable bitmap, so later drawing changes the copy rather than the
            // bitmap passed in.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap result = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // The smaller ratio keeps the whole picture inside the layout. For example, a 400x300
        // picture in an 800x480 layout gets min(2.0, 1.6) = 1.6, so it is drawn 640x480. Then left
        // = (800 - 640) / 2 = 80 and top = 0, which leaves white bands on both sides.
        float scale = Math.min((float) layoutWidth / bitmap.getWidth(), (float) layoutHeight / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (layoutWidth - width) / 2;
        float top = (layoutHeight - height) / 2;
        // A null source rectangle means the whole picture. The filtering paint smooths the pixels
        // as they are scaled.
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static class Builder {
        private boolean layoutSet;
        private int layoutWidth;
        private int layoutHeight;

        public Builder isLayoutSet(boolean layoutSet) {
            this.layoutSet = layoutSet;
            return this;
        }

        public Builder setLayoutWidth(int layoutWidth) {
            this.layoutWidth = layoutWidth;
            return this;
        }

        public Builder setLayoutHeight(int layoutHeight) {
            this.layoutHeight = layoutHeight;
            return this;
        }

        public BitmapDecoder build() {
            return new BitmapDecoder(this);
        }
    }
}
