/*
 * Shows a fixed-size dialog listing promoted apps taken from the application's promo model, with a
 * close button that plays a click and dismisses. PromoAdapter binds each entry and is handed
 * onPromoClick as its click handler. A click logs a Flurry event with the entry view's tag and
 * opens that tag as a package name in the store app, falling back to the store's web page. If the
 * model is missing or has no items, the dialog still opens but the list gets no adapter.
 */
package com.obtanix.coloringcarsgerman.popup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.promo.CustomGridLayoutManager;
import com.obtanix.coloringcarsgerman.promo.PromoAdapter;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PopupPromo extends AppCompatDialogFragment {
    private static final String TAG = "PopupPromo";

    public PopupPromo() { }

    public static PopupPromo newInstance() {
        return new PopupPromo();
    }

    public void show(AppCompatActivity activity){
        this.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_promo, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width and height come from dimension resources in pixels, truncated to int.
            int width = (int) getResources().getDimension(R.dimen.popup_promo_width);
            int height = (int) getResources().getDimension(R.dimen.popup_promo_height);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, height);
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

        // Close is wired before these checks, so a missing or empty promo model still leaves a
        // dialog that can be closed.
        if (MyApplication.getInstance().getPromoModel() == null) return;
        if (MyApplication.getInstance().getPromoModel().getItems().size() < 1) return;

        ArrayList mItems = MyApplication.getInstance().getPromoModel().getItems();
        RecyclerView mRecyclerPromo = view.findViewById(R.id.recyclerPromo);
        // The item count is passed as the layout manager's second argument, and the override turns
        // off vertical scrolling inside the dialog.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), mItems.size()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRecyclerPromo.setLayoutManager(layoutManager);
        // The adapter receives the items, the promo URL string and onPromoClick as its click
        // handler.
        PromoAdapter mRecyclerAdapter = new PromoAdapter(mItems, getString(R.string.promo_URL), this::onPromoClick);
        mRecyclerPromo.setAdapter(mRecyclerAdapter);
        mRecyclerPromo.setHasFixedSize(false);
    }

    /**
     * The clicked view must carry its package name as its tag; the same tag string is logged and
     * then used to build the store link.
     */
    public void onPromoClick(View view){
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        Map<String, String> params = new HashMap<>();
        params.put("promo_tag", view.getTag().toString());
        FlurryAgent.logEvent("Promo_Click", params);
        showMarket(view.getTag().toString());
    }

    private void showMarket(String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme targets an installed store app, and startActivity throws
        // ActivityNotFoundException when no app handles it.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }
}
