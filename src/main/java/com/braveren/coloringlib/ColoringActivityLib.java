/*
 * Runs a coloring screen: once the coloring view reports its size, it loads any saved picture plus
 * the default picture (decoded locally or fetched by the subclass for online pictures), builds a
 * Coloring from them and installs a touch listener that turns short taps into flood fills, glitter
 * fills or color picks. The coloring field holds the shared state that saving, sharing, reverting
 * and subclasses via getColoring and getBitMap all read. The current picture is written as a full
 * copy and a downscaled copy on each pause once a picture is loaded, and can be shared through a
 * FileProvider, reset to the default, or reverted. Subclasses supply the view, file names, paths
 * and loading callbacks.
 */
package com.braveren.coloringlib;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.braveren.coloringlib.utils.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class ColoringActivityLib extends SelectionPalette {

    /**
     * Static so the static playSound can reach it; entries are picked by index, so playSound(0)
     * plays the first one. While it is unset, sounds are simply skipped.
     */
    private static ArrayList<Sound.SoundType> soundList;
    protected Coloring coloring;
    protected int layoutHeight, layoutWidth;
    protected ImageView nextButton, prevButton;

    /**
     * Becomes true only after the view reports its size, and is handed to every BitmapDecoder
     * together with layoutWidth and layoutHeight.
     */
    protected boolean layoutSet = false;

    private static float MAX_ZOOM = 25;

    /**
     * Position and time of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag
     * or a slow press.
     */
    private float lastX;
    private long lastTime;

    protected void setSound(ArrayList<Sound.SoundType> soundList) {
        ColoringActivityLib.soundList = soundList;
    }

    /**
     * num must be a valid index into the list given to setSound.
     */
    public static void playSound(int num) {
        if (soundList != null) {
            Sound.playSound(soundList.get(num));
        }
    }

    /**
     * Forwards straight to the current coloring's flood filler, so it only works after loadImage
     * has created coloring.
     */
    public void setGlitterOptions(int s, int a, int gap, int m) {
        coloring.floodFill.setGlitOptions(s, a, gap, m);
    }

    /**
     * Loading is driven by size changes: each onSizeChange stores the new dimensions and reloads
     * the whole picture, so decoding happens only once the layout size is known. onMove only asks
     * the subclass to refresh.
     */
    protected void initGame() {

        getColoringView().setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                updateView();
            }

            @Override
            public void onSizeChange(int width, int height) {
                layoutHeight = height;
                layoutWidth = width;
                layoutSet = true;
                loadImage();
            }
        });
    }

    /**
     * Writes the bitmap as a PNG into an images folder in the cache directory, gets a content URI
     * for it from FileProvider with the authority package name plus ".fileprovider", and opens a
     * chooser for ACTION_SEND with read permission granted. An IOException while writing shows a
     * failure toast instead.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String pictureDescription) {
        // Nothing to share until the first picture has loaded.
        if (bitmap == null) return;
        try {
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file + "/" + fileName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            File imagePath = new File(this.getCacheDir(), "images");
            File newFile = new File(imagePath, fileName + ".png");
            Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, this.getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, pictureDescription);
                this.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.share_failed), Toast.LENGTH_LONG).show();
        }
    }

    protected Bitmap getBitMap() {
        return coloring != null ? coloring.getUpdatedBitmap() : null;
    }

    /**
     * Saves twice in the same directory: full size under getPicBName, and a smaller copy under
     * getPicMName whose sides are divided by getOnSaveResizeRatio, so 1000x800 with ratio 2
     * becomes 500x400. Nothing is written before a picture has loaded.
     */
    protected void saveBitmap() {
        Bitmap b = getBitMap();
        if (b != null) {
            ImageSaver saver = new ImageSaver(this);
            saver.setDirectoryName(getSaveDirectoryName());
            saver.setFileName(this.getPicBName());
            saver.save(b);

            float ratio = getOnSaveResizeRatio();
            saver.setFileName(this.getPicMName());
            saver.save(Bitmap.createScaledBitmap(b, Math.round(b.getWidth() / ratio), Math.round(b.getHeight() / ratio), false));
        }
    }

    /**
     * Returns null when nothing was saved; otherwise returns a mutable ARGB_8888 copy, whatever
     * config the loaded bitmap had, so the fills can write pixels into it.
     */
    protected Bitmap loadBitmap() {
        ImageSaver saver = new ImageSaver(this);
        saver.setFileName(this.getPicBName());
        saver.setDirectoryName(getSaveDirectoryName());
        Bitmap r = saver.load();

        if (r != null) {
            r = r.copy(Bitmap.Config.ARGB_8888, true);
        }

        return r;
    }

    /**
     * Delivers the default picture through the callback. Online pictures are left to the subclass;
     * local ones are decoded here synchronously from getPathToDefaultPicB() plus getPicBName() and
     * passed with false, telling callers the bitmap is already sized.
     */
    protected void loadDefaultBitmap(final LoadDefaultBitmap loadDefaultBitmap) {

        // Create a BitmapDecoder object
        final BitmapDecoder bitmapDecoder = new BitmapDecoder.Builder()
                .isLayoutSet(layoutSet)
                .setLayoutWidth(layoutWidth)
                .setLayoutHeight(layoutHeight)
                .build();

        // If the picture is online
        if (isOnlinePicture()) {
            loadBitmapFromOnline(loadDefaultBitmap);
        }
        // Otherwise decode it from the default picture path
        else {
            Bitmap bitmap = bitmapDecoder.createBitmap(getPathToDefaultPicB() + getPicBName(), getApplicationContext());
            loadDefaultBitmap.onResourceReady(bitmap, false);
        }

    }

    /**
     * Passed to every new Coloring; subclasses may override it.
     */
    protected int getBlackColorBound() {
        return Color.parseColor("#111111");
    }

    /**
     * Looks up drawables star_0 to star_5 by name, in order, and hands them to the coloring, so it
     * must run after coloring exists.
     */
    public void SetStars() {
        ArrayList<Bitmap> bitMap = new ArrayList<Bitmap>();

        Bitmap  bitmap;

        for (int i = 0; i < 6; i++) {
            bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("star_" + i, "drawable", getPackageName()));
            bitMap.add(bitmap);
        }
        coloring.setStars(bitMap);
    }

    /**
     * The saved bitmap is read before the default arrives and captured by the callback. A true
     * flag means the resource still has to be sized through the decoder; false means it is used as
     * is.
     */
    protected void loadImage() {

        // Load the previously saved bitmap, if any
        final Bitmap bitmap = loadBitmap();

        // Create the BitmapDecoder
        final BitmapDecoder decoder = new BitmapDecoder.Builder()
                .isLayoutSet(layoutSet)
                .setLayoutWidth(layoutWidth)
                .setLayoutHeight(layoutHeight)
                .build();

        // Load default bitmap according to the picture location (local or online)
        loadDefaultBitmap(new LoadDefaultBitmap() {
            @Override
            public void onResourceReady(Bitmap resource, boolean isLoadedResource) {
                if(isLoadedResource) {
                    ColoringActivityLib.this.loadImage(bitmap, decoder.createBitmap(resource));
                }
                else {
                    ColoringActivityLib.this.loadImage(bitmap, resource);
                }
            }

            @Override
            public void onLoadFailed() {
                ColoringActivityLib.this.pictureLoadingFailed();
            }

        });
    }

    /**
     * Saved progress, when present, becomes the current picture, while the default is passed as
     * the second argument in both cases. Any previous Coloring is replaced, then stars, the
     * displayed bitmap, the zoom limit and the touch listener are set up before pictureLoading is
     * called.
     */
    protected void loadImage(Bitmap bitmapLoad, Bitmap bitmapDefault) {
        if (bitmapLoad != null) {
            coloring = new Coloring(bitmapLoad, bitmapDefault, getBlackColorBound());
        } else {
            coloring = new Coloring(bitmapDefault, bitmapDefault, getBlackColorBound());
        }
        this.SetStars();

        getColoringView().setImageBitmap(this.getBitMap());
        getColoringView().setMaxZoom(MAX_ZOOM);

        getColoringView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    // A tap counts only if the finger lifts within 200 ms of going down and moves
                    // less than 100 pixels horizontally; other gestures are ignored here.
                    case MotionEvent.ACTION_UP:
                        float diff = Math.abs(lastX - motionEvent.getX());
                        if (motionEvent.getEventTime() - lastTime < 200 && diff < 100) {
                            TouchImageView view = (TouchImageView) v;

                            RectF rect = view.getZoomedRect();
                            float width = view.getWidth() * view.getCurrentZoom();
                            float height = view.getHeight() * view.getCurrentZoom();
                            // Converts the touch point into a fraction of the image, with
                            // rect.left as the visible region's left edge in the same fraction
                            // units. Example: view width 1000 at zoom 2 gives width 2000; with
                            // rect.left 0.25 and a tap at x 500, px is (500 + 500) / 2000 = 0.5,
                            // the horizontal middle of the image.
                            double px = (rect.left * width + motionEvent.getX()) / width;
                            double py = (rect.top * height + motionEvent.getY()) / height;

                            // Order of precedence: the dropper picks a color and switches itself
                            // off, then glitter-only fill, then a normal fill optionally followed
                            // by glitter.
                            if (isColorDropperActive()) {
                                setColor(coloring.getPointColor(px, py));
                                setColorDropperInactive();
                            } else if (isGlitterActive()) {
                                coloring.glitterFill(px, py);
                                coloring.updateView(view);
                            } else {
                                coloring.floodFill(px, py);

                                if (isGlitterButtonsActive()) {
                                    coloring.glitterFill(px, py);
                                }
                                coloring.updateView(view);

                                // When RVorVP is false, the pager scrolls back to the saved
                                // position after each normal fill.
                                if(SelectionPalette.RVorVP == false) {
                                    getPager().setCurrentItem(getSavedPosition(), true);
                                }

                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastX = motionEvent.getX();
                        lastTime = motionEvent.getEventTime();
                        break;
                }
                return true;
            }
        });
        pictureLoading();

    }

    /**
     * Divisor for the smaller saved copy; 2 halves each side.
     */
    protected float getOnSaveResizeRatio() {
        return 2.0f;
    }


    protected float getOnSaveResizeRatioVideoHistory() {
        return 2.0f;
    }

    protected abstract TouchImageView getColoringView();

    protected abstract void pictureLoading();

    protected abstract void updateView();

    protected abstract String getSaveDirectoryName();

    protected abstract String getPicMName();

    protected abstract String getPicBName();

    protected abstract String getPathToDefaultPicB();

    protected abstract void pictureLoadingFailed();

    protected boolean isOnlinePicture() {
        return false;
    }

    protected abstract void loadBitmapFromOnline(LoadDefaultBitmap loadDefaultBitmap);

    /**
     * Saving here keeps progress through backgrounding; loadBitmap reads it back on the next load.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveBitmap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Coloring getColoring() {
        return coloring;
    }

    public void goBack(View view) {
        playSound(0);
        finish();
    }

    public void share(String pictureDescription) {
        shareBitmap(getBitMap(), "Coloring", pictureDescription);
    }

    /**
     * After confirmation the default picture is reloaded and used as both current and default
     * picture, dropping the colored state in memory; the saved file is overwritten on the next
     * pause. The decoder is applied only when the callback's flag is true.
     */
    public void clean(View view) {
        playSound(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_message);

        builder.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Create a BitmapDecoder object
                final BitmapDecoder decoder = new BitmapDecoder.Builder()
                        .isLayoutSet(layoutSet)
                        .setLayoutWidth(layoutWidth)
                        .setLayoutHeight(layoutHeight)
                        .build();

                // Getting the default bitmap
                loadDefaultBitmap(new LoadDefaultBitmap() {

                    @Override
                    public void onResourceReady(Bitmap resource, boolean transform) {
                        Bitmap bitmap = resource;
                        if(transform) {
                            bitmap = decoder.createBitmap(resource);
                        }
                        ColoringActivityLib.this.loadImage(bitmap, bitmap);
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoadFailed() {
                        ColoringActivityLib.this.pictureLoadingFailed();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Delegates the undo to the coloring, which redraws the given view; it needs a loaded picture.
     */
    public void revert(View view) {
        playSound(0);
        coloring.revert(getColoringView());
    }


}
