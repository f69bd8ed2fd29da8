/*
 * Checks Coloring's fill and undo rules on pictures one pixel high, run in Robolectric with native
 * graphics so real pixels can be read back. row builds a picture from a list of colours, and at
 * turns a pixel index into the fractional coordinate that floodFill takes. pixels reads the
 * coloured row back from getUpdatedBitmap. Each test builds a Coloring from a colouring, a
 * reference picture and the line bound, fills at some points and compares the whole row.
 */
package com.braveren.coloringlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {

    private static final int W = Color.WHITE;
    private static final int BOUND = Color.parseColor("#666666");

    private static Bitmap row(int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return bitmap;
    }

    private static int[] pixels(Coloring coloring) {
        Bitmap bitmap = coloring.getUpdatedBitmap();
        int[] pixels = new int[bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return pixels;
    }

    /**
     * Points given as fractions: x of 5 pixels.
     */
    private static double at(int x) {
        // Adding 0.5 aims at the centre of the pixel. For example, x = 2 gives 2.5 / 5 = 0.5, the
        // middle of the five pixels.
        return (x + 0.5) / 5;
    }

    @Test
    public void lineArtDarkerThanTheBoundStopsAFillAndTheBoundItselfDoesNot() {
        // #656565 is one step darker than BOUND in each channel. The test expects this colour to
        // act as a line, while BOUND itself can be painted over.
        int line = Color.parseColor("#656565");
        Bitmap art = row(W, line, W, BOUND, W);
        Coloring coloring = new Coloring(art, art, BOUND);
        coloring.setPaintColor(Color.RED);
        coloring.floodFill(at(0), 0.5);
        // The fill from pixel 0 stops at the line at index 1. The next fill, from pixel 4, crosses
        // BOUND at index 3 and reaches index 2, and the colour read at index 2 is then red.
        assertArrayEquals(new int[]{Color.RED, line, W, BOUND, W}, pixels(coloring));
        coloring.floodFill(at(4), 0.5);
        assertArrayEquals(new int[]{Color.RED, line, Color.RED, Color.RED, Color.RED}, pixels(coloring));
        assertEquals(Color.RED, coloring.getPointColor(at(2), 0.5));
    }

    @Test
    public void linesComeFromTheReferenceNotFromTheColouring() {
        Bitmap saved = row(W, Color.BLACK, W, W, W);
        Bitmap art = row(W, W, W, Color.BLACK, W);
        // The first argument is the saved colouring and the second is the line art. The fill stops
        // at the black in the art at index 3 and paints over the black at index 1, which exists
        // only in the saved picture.
        Coloring coloring = new Coloring(saved, art, BOUND);
        coloring.setPaintColor(Color.BLUE);
        coloring.floodFill(at(0), 0.5);
        assertArrayEquals(new int[]{Color.BLUE, Color.BLUE, Color.BLUE, W, W}, pixels(coloring));
    }

    @Test
    public void revertUndoesFillsOneByOneAndATapOnALineIsNoFill() {
        Bitmap art = row(W, W, Color.BLACK, W, W);
        Coloring coloring = new Coloring(art, art, BOUND);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        coloring.setPaintColor(Color.RED);
        coloring.floodFill(at(0), 0.5);
        coloring.setPaintColor(Color.GREEN);
        coloring.floodFill(at(1), 0.5);
        // This tap lands on the line at index 2, and the expected row shows that it changed
        // nothing.
        coloring.floodFill(at(2), 0.5);
        assertArrayEquals(new int[]{Color.GREEN, Color.GREEN, Color.BLACK, W, W}, pixels(coloring));
        // One revert already brings back red, so the tap on the line added no step to undo.
        coloring.revert(view);
        assertArrayEquals(new int[]{Color.RED, Color.RED, Color.BLACK, W, W}, pixels(coloring));
        coloring.revert(view);
        // Only two fills were recorded, so this third revert finds nothing more to undo.
        coloring.revert(view);
        assertArrayEquals(new int[]{W, W, Color.BLACK, W, W}, pixels(coloring));
        // A fresh Coloring from the same art gives the same row, which shows the reverts reached
        // the starting state.
        assertArrayEquals(new int[]{W, W, Color.BLACK, W, W}, pixels(new Coloring(art, art, BOUND)));
    }
}
