/*
 * Shows a small dialog fragment whose only control closes it and plays the click sound. showPopup
 * adds a new instance to the activity's fragment manager under TAG. onCreateView inflates whatever
 * layout getLayout returns, so a subclass changes only the content and keeps the same lifecycle.
 * onStart then sizes the window to its content on a transparent background, and onViewCreated
 * wires the close button.
 */
package com.obtanix.coloringcarsgerman.popup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;

/**
 * Message shown after a rewarded video was closed before its reward: the picture stays locked.
 */
public class PopupVideoCancel extends AppCompatDialogFragment {

    private static final String TAG = "PopupVideoCancel";

    public PopupVideoCancel() { }

    public static void showPopup(AppCompatActivity activity) {
        new PopupVideoCancel().show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * This is a package-private hook for subclasses in the same package. Whatever layout it
     * returns must contain btnClose, because onViewCreated attaches the listener to that view
     * without checking for null.
     */
    int getLayout() {
        return R.layout.popup_video_cancel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog and its window can both be null, so both are checked before the window is
        // changed.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnClose).setOnClickListener(view1 -> {
            // The sound comes from the application-wide Sound instance rather than this fragment,
            // so it is not tied to the dialog that is dismissed on the next line.
            Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
            dismiss();
        });
    }
}
