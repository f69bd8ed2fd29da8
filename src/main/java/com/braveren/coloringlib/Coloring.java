package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * The picture being coloured. Points are given as fractions of the picture's width and height.
 * Each fill keeps the colours it replaced, so revert can undo fills one by one.
 */
public class Coloring {

    public final FloodFill floodFill;

    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private int paintColor = Color.BLACK;
    private ArrayList<Bitmap> stars = new ArrayList<>();
    /**
     * Per fill: the pixel indices it changed and their colours before it.
     */
    private final Deque<int[][]> history = new ArrayDeque<>();

    /**
     * working is the picture to colour, a saved colouring or the line art; reference is the line
     * art whose lines bound each fill.
     */
    public Coloring(Bitmap working, Bitmap reference, int blackColorBound) {
        bitmap = working.copy(Bitmap.Config.ARGB_8888, true);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        floodFill = new FloodFill(reference, blackColorBound);
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setStars(ArrayList<Bitmap> stars) {
        this.stars = stars;
    }

    public Bitmap getUpdatedBitmap() {
        return bitmap;
    }

    public int getPointColor(double px, double py) {
        return bitmap.getPixel(toX(px), toY(py));
    }

    public void floodFill(double px, double py) {
        fill(px, py, false);
    }

    public void glitterFill(double px, double py) {
        fill(px, py, true);
    }

    private void fill(double px, double py, boolean glitter) {
        int[] area = floodFill.area(toX(px), toY(py));
        if (area.length == 0) return;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] before = new int[area.length];
        for (int k = 0; k < area.length; k++) {
            before[k] = pixels[area[k]];
            if (!glitter) pixels[area[k]] = paintColor;
        }
        if (glitter) floodFill.drawStars(pixels, area, stars);
        history.push(new int[][]{area, before});
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Undoes the last fill that is not undone yet, and shows the result.
     */
    public void revert(ImageView view) {
        if (history.isEmpty()) return;
        int[][] last = history.pop();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int k = 0; k < last[0].length; k++) pixels[last[0][k]] = last[1][k];
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        updateView(view);
    }

    public void updateView(ImageView view) {
        view.invalidate();
    }

    private int toX(double px) {
        return Math.max(0, Math.min(width - 1, (int) (px * width)));
    }

    private int toY(double py) {
        return Math.max(0, Math.min(height - 1, (int) (py * height)));
    }
}
