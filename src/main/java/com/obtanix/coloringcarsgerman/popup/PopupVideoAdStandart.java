/*
 * Shows a full-screen dialog for one category with three choices: buy that category, buy premium,
 * or watch a rewarded video. Each choice plays a click sound, forwards to the
 * PopupPurchaseInterface callback and dismisses. Labels and purchase ids come from string
 * resources looked up by the category name, and prices come from the billing processor's listings
 * when it has them. The video choice is hidden behind a countdown whose remaining time comes from
 * a timestamp in the activity's preferences. The countdown shows mm:ss and brings the watch button
 * back when it ends.
 */
package com.obtanix.coloringcarsgerman.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;

public class PopupVideoAdStandart extends AppCompatDialogFragment {

    private AppCompatActivity activity;
    private BillingProcessor bp;
    private PopupPurchaseInterface callback;

    private String category;

    /**
     * Also used as the fragment tag passed to show.
     */
    private static String TAG = "PopupVideoAdStandart";

    RelativeLayout videoHeader;
    TextView videoTxt;
    RelativeLayout videoInactiveState;
    ImageView btnWatch;

    private TextView timerTxt;
    private CountDownTimer timer;

    public static void showPopup(AppCompatActivity activity, String category, BillingProcessor bp, PopupPurchaseInterface callback) {
        Bundle args = new Bundle();
        args.putString("category", category);
        // The category goes both into the constructor and into the arguments, so onCreate reads
        // back the same value.
        PopupVideoAdStandart fragment = new PopupVideoAdStandart(activity, category, bp, callback);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Used when the system re-creates the popup: the category comes from the arguments, the
     * activity and callback from onAttach. With no billing processor, the layout's prices stay.
     */
    public PopupVideoAdStandart() { }

    /**
     * showPopup sets the fields here and also puts the category into the Bundle.
     */
    private PopupVideoAdStandart(AppCompatActivity activity, String category, BillingProcessor bp, PopupPurchaseInterface callback) {
        this.category = category;
        this.activity = activity;
        this.callback = callback;
        this.bp = bp;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills fields that are still null, such as after the system re-creates the popup
        // with the default constructor. The cast expects the host to be an AppCompatActivity. The
        // callback stays null if the context does not implement the interface.
        if (activity == null) activity = (AppCompatActivity) context;
        if (callback == null && context instanceof PopupPurchaseInterface) callback = (PopupPurchaseInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field from the arguments, so the Bundle is the one source of the category
        // on every creation path.
        category = getArguments().getString("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_video_ad_standart, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window fills the screen and its background is transparent, so the layout draws
            // its own backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(v -> {
           dismiss();
        });
        TextView categoryTxt0 = view.findViewById(R.id.standartCategoryTxt0);
        TextView categoryTxt1 = view.findViewById(R.id.standartCategoryTxt1);
        // The resource name is built from the category: "trucks" gives "category_trucks". The text
        // is the prefix, a space and the quoted name, set on two views. getIdentifier returns 0
        // for an unknown name, and getString then throws Resources.NotFoundException.
        String categoryTxt = getResources().getString(R.string.popup_standart_this_category) + " \"" + getString(getResources().getIdentifier("category_" + category, "string", activity.getPackageName())) + "\"";
        categoryTxt0.setText(categoryTxt);
        categoryTxt1.setText(categoryTxt);
        TextView priceTxt = view.findViewById(R.id.standartTxtPrice);
        // Same pattern: "trucks" gives the string resource "standart_trucks_purchase_id".
        String standartPurchaseId = getString(getResources().getIdentifier("standart_" + category + "_purchase_id","string", activity.getPackageName()));
        // The layout's text is replaced only when a processor is present and it returns listing
        // details for the id.
        if (bp != null && bp.getPurchaseListingDetails(standartPurchaseId) != null) {
            priceTxt.setText(getResources().getString(R.string.popup_standart_txt) + " " + bp.getPurchaseListingDetails(standartPurchaseId).priceText);
        }
        TextView premiumPriceTxt = view.findViewById(R.id.premiumTxtPrice);
        // Premium uses one fixed purchase id, whatever the category.
        if (bp != null && bp.getPurchaseListingDetails(getString(R.string.premium_purchase_id)) != null) {
            premiumPriceTxt.setText(getResources().getString(R.string.popup_premium_txt)  + " " + bp.getPurchaseListingDetails(getString(R.string.premium_purchase_id)).priceText);
        }

        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view1 -> {
            Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
            dismiss();
        });
        ImageView buttonPremiumPurchase = view.findViewById(R.id.btnPremiumPurchase);
        buttonPremiumPurchase.setOnClickListener(view1 -> {onPurchasePremiumClick(); });
        ImageView buttonStandartPurchase = view.findViewById(R.id.btnStandartPurchase);
        buttonStandartPurchase.setOnClickListener(view1 -> { onPurchaseStandartClick(); });

        timerTxt = view.findViewById(R.id.videoTimerTxt);
        videoHeader = view.findViewById(R.id.videoHeader);
        videoTxt = view.findViewById(R.id.videoTxt);
        btnWatch = view.findViewById(R.id.btnWatch);
        btnWatch.setOnClickListener(view1 -> { onWatchClick(); });
        videoInactiveState = view.findViewById(R.id.videoInactiveState);

        // Runs last because startTimer needs the video views bound just above.
        initRewardedVideoTimer();
    }

    private void onWatchClick() {
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        // Starts a full-length countdown before dismissing. Dismissing destroys the view, and
        // onDestroyView then cancels that countdown.
        callback.onWatchVideoClick();
        startTimer();
        dismiss();
    }

    private void onPurchasePremiumClick() {
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        callback.onPurchasePremiumClick();
        dismiss();
    }

    private void onPurchaseStandartClick() {
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        callback.onPurchaseStandardClick();
        dismiss();
    }

    // Resumes the cooldown if the last rewarded video was watched less than the timer duration ago
    private void initRewardedVideoTimer() {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        // A missing timestamp defaults to now, so diff is about 0, fails the diff > 0 test and no
        // countdown starts.
        long timeStamp = settings.getLong(getString(R.string.timerPrefsTimeStamp), System.currentTimeMillis());
        long diff = System.currentTimeMillis() - timeStamp;
        Log.i(TAG, "initRewardedVideoTimer: " + diff);
        long total = getResources().getInteger(R.integer.rewarded_video_timer_duration_millis);
        // For example, with a duration of 300000 ms and a timestamp 120000 ms old, the countdown
        // resumes with 180000 ms. A timestamp in the future gives a negative diff, and the video
        // stays available.
        if (diff > 0 && diff < total) {
            startTimer(total - diff);
        }
    }

    private void startTimer() {
        startTimer(getResources().getInteger(R.integer.rewarded_video_timer_duration_millis));
    }

    /**
     * Hides the header, text and watch button and shows the inactive panel. onFinish swaps them
     * back. Ticks come every 1000 ms, and the view fields must already be bound.
     */
    private void startTimer(long millis) {
        videoInactiveState.setVisibility(View.VISIBLE);
        videoHeader.setVisibility(View.INVISIBLE);
        videoTxt.setVisibility(View.INVISIBLE);
        btnWatch.setVisibility(View.INVISIBLE);
        timer = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long l) {
                // Shows the remaining milliseconds as mm:ss on each tick.
                timerTxt.setText(convertMillsToSecString(l));
            }

            @Override
            public void onFinish() {
                videoInactiveState.setVisibility(View.INVISIBLE);
                videoHeader.setVisibility(View.VISIBLE);
                videoTxt.setVisibility(View.VISIBLE);
                btnWatch.setVisibility(View.VISIBLE);
            }
        }.start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer only updates this view; a new view resumes it from the stored timestamp.
        if (timer != null) timer.cancel();
    }

    /**
     * Splits the milliseconds into whole minutes and leftover whole seconds, dropping any part of
     * a second. For example, 185000 gives 3 and 5, which becomes "03:05".
     */
    private String convertMillsToSecString(long millis) {
        long minutes = millis / 60000;
        long seconds = (millis % 60000) / 1000;

        String timerString = "";

        // Only values under 10 get a leading zero. 600000 gives "10:00", and 6000000 gives
        // "100:00".
        if (minutes < 10) timerString += "0";
        timerString = timerString + minutes + ":";

        if (seconds < 10) timerString += "0";
        timerString = timerString + seconds;
        return timerString;
    }
}
