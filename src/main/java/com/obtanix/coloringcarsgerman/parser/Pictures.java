/*
 * Root object of a category's JSON config; the list starts empty, so a file without "pictures"
 * yields an empty list.
 */
package com.obtanix.coloringcarsgerman.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Pictures implements Serializable {

    @SerializedName("pictures")
    private ArrayList<PictureItem> pictures = new ArrayList<>();

    public ArrayList<PictureItem> getPictures() {
        return pictures;
    }
}
