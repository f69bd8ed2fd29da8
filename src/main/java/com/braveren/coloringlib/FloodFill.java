package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Finds the area that one fill covers, and draws glitter stars into such an area. The area is
 * bounded by the lines of the reference picture: opaque pixels whose red, green and blue are all
 * below the black colour bound's.
 */
public class FloodFill {

    private final int width;
    private final int height;
    private final boolean[] lines;

    private int starSize = 24;
    private int starAlpha = 255;
    private int starGap = 8;
    private int starShift = 0;
    private final Random random = new Random();

    FloodFill(Bitmap reference, int blackColorBound) {
        width = reference.getWidth();
        height = reference.getHeight();
        int[] pixels = new int[width * height];
        reference.getPixels(pixels, 0, width, 0, 0, width, height);
        lines = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            lines[i] = isLine(pixels[i], blackColorBound);
        }
    }

    static boolean isLine(int color, int blackColorBound) {
        return Color.alpha(color) >= 128
                && Color.red(color) < Color.red(blackColorBound)
                && Color.green(color) < Color.green(blackColorBound)
                && Color.blue(color) < Color.blue(blackColorBound);
    }

    /**
     * Glitter options: s is a star's size, a its opacity (0-255), gap the room between two stars
     * and m the largest random shift of a star from its place, all sizes in pixels.
     */
    public void setGlitOptions(int s, int a, int gap, int m) {
        starSize = Math.max(1, s);
        starAlpha = a;
        starGap = Math.max(0, gap);
        starShift = Math.max(0, m);
    }

    /**
     * Pixel indices (y * width + x) of the area around (x, y) that no line crosses; none when the
     * point is a line or off the picture.
     */
    int[] area(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height || lines[y * width + x]) return new int[0];
        boolean[] seen = new boolean[lines.length];
        int[] found = new int[1024];
        int count = 0;
        int start = y * width + x;
        seen[start] = true;
        found[count++] = start;
        // found doubles as the queue: every pixel taken is checked once for its four neighbours.
        for (int next = 0; next < count; next++) {
            int i = found[next];
            int px = i % width;
            int[] neighbours = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours) {
                if (n < 0 || n >= lines.length || seen[n] || lines[n]) continue;
                seen[n] = true;
                if (count == found.length) found = Arrays.copyOf(found, count * 2);
                found[count++] = n;
            }
        }
        return Arrays.copyOf(found, count);
    }

    /**
     * Lays the stars, in turn, on a grid over the area and blends those parts that fall inside it
     * into pixels.
     */
    void drawStars(int[] pixels, int[] area, List<Bitmap> stars) {
        if (area.length == 0 || stars.isEmpty()) return;
        Rect bounds = new Rect(width, height, 0, 0);
        for (int i : area) bounds.union(i % width, i / width);
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(starAlpha);
        int step = starSize + starGap;
        int k = 0;
        for (int y = bounds.top; y <= bounds.bottom; y += step) {
            for (int x = bounds.left; x <= bounds.right; x += step) {
                int left = x + shift();
                int top = y + shift();
                Rect place = new Rect(left, top, left + starSize, top + starSize);
                canvas.drawBitmap(stars.get(k++ % stars.size()), null, place, paint);
            }
        }
        int[] layerPixels = new int[width * height];
        layer.getPixels(layerPixels, 0, width, 0, 0, width, height);
        for (int i : area) pixels[i] = blend(layerPixels[i], pixels[i]);
    }

    private int shift() {
        return starShift == 0 ? 0 : random.nextInt(2 * starShift + 1) - starShift;
    }

    private static int blend(int top, int bottom) {
        int a = Color.alpha(top);
        if (a == 0) return bottom;
        return Color.rgb(mix(Color.red(top), Color.red(bottom), a),
                mix(Color.green(top), Color.green(bottom), a),
                mix(Color.blue(top), Color.blue(bottom), a));
    }

    private static int mix(int top, int bottom, int alpha) {
        return (top * alpha + bottom * (255 - alpha)) / 255;
    }
}
