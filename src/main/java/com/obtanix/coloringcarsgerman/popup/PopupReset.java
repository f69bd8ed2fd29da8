/*
 * Asks the user to confirm removing colors in a dialog that wraps its content on a transparent
 * window. The host activity receives the answer only if it implements the nested
 * PopupResetListener, which is captured in onAttach and cleared in onDetach. Yes notifies the
 * listener and closes, while no and close just close.
 */
package com.obtanix.coloringcarsgerman.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.obtanix.coloringcarsgerman.R;

public class PopupReset extends AppCompatDialogFragment {

    private static final String TAG = "PopupReset";
    private PopupResetListener popupResetListener;

    /**
     * The public no-argument constructor is needed for re-creation by the fragment manager.
     */
    public PopupReset() { }

    public static PopupReset newInstance() {
        return new PopupReset();
    }

    public void show(AppCompatActivity activity){
        this.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without a listener, the yes button still closes the dialog but reports nothing.
        if (context instanceof PopupResetListener) {
            popupResetListener = (PopupResetListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_remove_colors, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Wrap-content on both axes lets the inflated layout decide the window size.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout btnYes = view.findViewById(R.id.btnYes);
        RelativeLayout btnNo = view.findViewById(R.id.btnNo);
        ImageView btnClose = view.findViewById(R.id.btnClose);

        btnNo.setOnClickListener(view2 -> dismiss());
        btnClose.setOnClickListener(view2 -> dismiss());
        btnYes.setOnClickListener(view1 -> {
            // The listener runs before dismiss, while the fragment is still attached.
            if (popupResetListener != null) popupResetListener.onBtnYesClick();
            dismiss();
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the dialog from holding the detached activity.
        this.popupResetListener = null;
    }


    /**
     * Implemented by the host activity to learn that the user confirmed the reset.
     */
    public interface PopupResetListener{
        void onBtnYesClick();
    }


}
