/*
 * Shows a fixed-size dialog offering the premium upgrade at a price passed to newInstance. The
 * price is stored in the fragment arguments, so it survives re-creation. While attached to an
 * activity that implements PopupPurchaseInterface, the fragment keeps that activity as its
 * callback until detach. The purchase button plays a click, calls onPurchasePremiumClick and
 * closes the dialog, while the close button only plays the click and closes. onStart sizes the
 * window from dimension resources and makes its background transparent.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;

public class PopupPremium extends AppCompatDialogFragment {

    private static final String TAG = "PopupPremium";
    private static final String ARG_PRICE = "ARG_PRICE";

    private PopupPurchaseInterface callback;
    /**
     * The public no-argument constructor lets the fragment manager re-create the dialog, so any
     * data must travel through the arguments bundle instead.
     */
    public PopupPremium() { }

    public static PopupPremium newInstance(String price) {
        Bundle args = new Bundle();
        args.putString(ARG_PRICE, price);
        PopupPremium fragment = new PopupPremium();
        fragment.setArguments(args);
        return fragment;
    }

    public void show(AppCompatActivity activity){
        this.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves callback null, so the purchase
        // button then only closes the dialog.
        if (context instanceof PopupPurchaseInterface) {
            callback = (PopupPurchaseInterface) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_premium, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDimension returns pixels as a float, and the cast drops any fraction.
            int width = (int) getResources().getDimension(R.dimen.popup_purchase_width);
            int height = (int) getResources().getDimension(R.dimen.popup_purchase_height);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, height);
                // The transparent window background lets only the inflated layout's own shapes
                // show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
             }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view1 -> {
            Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
            dismiss();
        });

        TextView txtPrice = view.findViewById(R.id.txtPrice);
        // requireArguments throws if the fragment was created without newInstance.
        txtPrice.setText(getTextForPriceField(requireArguments().getString(ARG_PRICE)));

        ImageView btnPurchase = view.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(view12 -> onPurchaseClick());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog stops referencing the activity after detach.
        this.callback = null;
    }

    private void onPurchaseClick(){
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        if (callback != null) callback.onPurchasePremiumClick();
        dismiss();
    }

    /**
     * The resource string serves as the format pattern, and the price is its only argument.
     */
    private String getTextForPriceField(String price){
        String text = getResources().getString(R.string.popup_premium_txt);
        return String.format(text, price);
    }

}
