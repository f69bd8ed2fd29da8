package com.obtanix.coloringcarsgerman.popup;

import androidx.appcompat.app.AppCompatActivity;

import com.obtanix.coloringcarsgerman.R;

/**
 * Message shown when no rewarded video has loaded yet. It works like PopupVideoCancel with its own
 * text.
 */
public class PopupVideoNotLoad extends PopupVideoCancel {

    private static final String TAG = "PopupVideoNotLoad";

    public PopupVideoNotLoad() { }

    public static void showPopup(AppCompatActivity activity) {
        new PopupVideoNotLoad().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    int getLayout() {
        return R.layout.popup_video_not_load;
    }
}
