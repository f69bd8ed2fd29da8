/*
 * Loads pictures into ImageViews with Glide from app resources, assets, a URL prefix or a file
 * saved by ImageSaver. Each request reports its outcome to this class as a RequestListener, which
 * passes it on to the optional ILoad callback. loadBitmapToImageSelection picks the source: a
 * saved file with the given name and directory wins over the bundled asset.
 */
package com.obtanix.coloringcarsgerman.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.braveren.coloringlib.ImageSaver;

import java.io.File;

public class ImageLoader implements RequestListener {

    /**
     * Shared options for asset and online loads that cache both source and decoded data on disk.
     */
    private RequestOptions requestOptions;
    /**
     * Optional; with the one-argument constructor it stays null and results are not reported.
     */
    private ILoad iLoad;

    private Context context;

    public interface ILoad {
        void onLoadFailed();

        void onResourceReady();
    }

    public ImageLoader(Context context) {
        this.context = context;
        initRequestOptions();
    }

    public ImageLoader(Context context, ILoad iLoad) {
        this.context = context;
        this.iLoad = iLoad;
        initRequestOptions();
    }

    private void initRequestOptions() {
        requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public void loadPictureFromRes(ImageView imageView, int resID) {
        // Resource images fade in and skip the disk cache, since they already ship inside the app.
        Glide.with(imageView)
                .load(resID)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(this)
                .into(imageView);
    }

    private void loadBitmapImageFromAsset(ImageView imageView, String category, String fileName) {
        String path = "file:///android_asset/" + category + fileName;
        Glide.with(imageView).load(Uri.parse(path)).apply(requestOptions).listener(this).into(imageView);
    }

    private void loadBitmapImageFromOnline(ImageView imageView, String urlLoad, String fileName) {
        String path = urlLoad + fileName;
        Glide.with(imageView).load(path).apply(requestOptions).listener(this).into(imageView);
    }

    /**
     * The file is re-read on every call, with no memory or disk cache, so a picture saved again
     * under the same name shows its new content.
     */
    private void loadBitmapImageFromFileSystem(ImageView imageView, String directoryName, String fileName) {
        File imgFile = new ImageSaver(context).setFileName(fileName).setDirectoryName(directoryName).createFile();
        Glide.with(imageView)
                .load(imgFile)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .listener(this)
                .into(imageView);
    }

    /**
     * The fallback asset path adds "pictures/" in front of category, so category should end with a
     * separator.
     */
    public void loadBitmapToImageSelection(String category, String directoryName, String fileName, ImageView imageView) {
        if (isImageSave(fileName, directoryName)) {
            loadBitmapImageFromFileSystem(imageView, directoryName, fileName);
        } else {
            loadBitmapImageFromAsset(imageView, "pictures/" + category, fileName);
        }
    }

    private boolean isImageSave(String fileName, String directoryName) {
        ImageSaver imageSaver = new ImageSaver(context);
        return imageSaver.setFileName(fileName).setDirectoryName(directoryName).exist();
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        if (iLoad != null) iLoad.onLoadFailed();
        // Returning false lets Glide go on with its own handling of the target, such as showing an
        // error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        if (iLoad != null) iLoad.onResourceReady();
        // Returning false lets Glide still set the loaded image on the view.
        return false;
    }
}
