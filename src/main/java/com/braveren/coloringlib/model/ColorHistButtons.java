package com.braveren.coloringlib.model;

/**
 * One slot of the colour history.
 */
public class ColorHistButtons {

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
