/*
 * Category keys for the tile screens; toString returns the lower-case key, so concatenating a
 * Category gives strings like "train" instead of "TRAIN".
 */
package com.obtanix.coloringcarsgerman.fragment.category;

import androidx.annotation.NonNull;

public enum Category {
    GERMANY("germany"), AMERICA("america"), ITALY("italy"), RUSSIA("russia"), JAPAN("japan"), BONUS("bonus"), TRAIN("train"), TRACTOR("tractor"), MOTORBIKE("motorbike"), SPACE("space");

    private final String categoryName;

    Category(String category) {
        this.categoryName = category;
    }

    @NonNull
    @Override
    public String toString() {
        return categoryName;
    }
}
