/*
 * Reads and writes one PNG, chosen by a folder name and a file name, in the app's private storage.
 * The setters return this so they can be chained before save, load or exist. Each call builds the
 * path again from the current names.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads PNG pictures in an app folder, context.getDir(directoryName).
 */
public class ImageSaver {

    private static final String TAG = "ImageSaver";

    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public File createFile() {
        // getDir creates the folder if it is missing.
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }

    public boolean exist() {
        return createFile().exists();
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(createFile())) {
            // PNG is lossless, so the quality value 100 has no effect. try-with-resources closes
            // the stream even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed save is only logged and the caller is not told.
            Log.e(TAG, "not saved: " + fileName, e);
        }
    }

    /**
     * The saved picture, or null when there is none.
     */
    public Bitmap load() {
        File file = createFile();
        // decodeFile also yields null when the file cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
