/*
 * Shows a full-screen dialog offering a rewarded video and the premium upgrade, whose price comes
 * through the fragment arguments. The video section switches between a watch button and a
 * countdown. onViewCreated binds the views into fields, then resumes any cooldown still left from
 * a timestamp kept in the activity's private preferences, and the watch button starts the full
 * cooldown. Clicks reach the host through PopupPurchaseInterface when the activity implements it.
 * Every button closes the dialog, and the timer is cancelled with the view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;

public class PopupVideoAd extends AppCompatDialogFragment {

    private static final String TAG = "PopupVideoAd";
    private static final String ARG_PRICE = "ARG_PRICE";

    private PopupPurchaseInterface callback;
    /**
     * These view references are bound in onViewCreated and used by startTimer and the timer
     * callbacks, so they must be set before any countdown starts.
     */
    private TextView timerTxt;
    private RelativeLayout videoHeader, videoInactiveState;
    private TextView videoTxt;
    private ImageView btnWatch;
    /**
     * The latest countdown, kept so onDestroyView can cancel it.
     */
    private CountDownTimer timer;

    public PopupVideoAd() { }

    public static PopupVideoAd newInstance(String price) {
        Bundle args = new Bundle();
        args.putString(ARG_PRICE, price);
        PopupVideoAd fragment = new PopupVideoAd();
        fragment.setArguments(args);
        return fragment;
    }

    public void show(AppCompatActivity activity){
        this.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PopupPurchaseInterface) {
            callback = (PopupPurchaseInterface) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_video_ad, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Match-parent on both axes fills the screen with a transparent window background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // The back view closes the dialog without the click sound the other buttons play.
        view.findViewById(R.id.back).setOnClickListener(v -> {
            dismiss();
        });

        TextView txtPrice = view.findViewById(R.id.premiumTxtPrice);
        txtPrice.setText(getTextForPriceField(requireArguments().getString(ARG_PRICE)));

        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view1 -> {
            Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
            dismiss();
        });

        ImageView btnPremiumPurchase = view.findViewById(R.id.btnPremiumPurchase);
        btnPremiumPurchase.setOnClickListener(view12 -> onPurchaseClick());

        timerTxt = view.findViewById(R.id.videoTimerTxt);
        videoHeader = view.findViewById(R.id.videoHeader);
        videoTxt = view.findViewById(R.id.videoTxt);
        btnWatch = view.findViewById(R.id.btnWatch);
        btnWatch.setOnClickListener(view13 -> onWatchClick());
        videoInactiveState = view.findViewById(R.id.videoInactiveState);
        // Called last because startTimer touches the fields bound just above.
        initRewardedVideoTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer only updates this view; a new view resumes it from the stored timestamp.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    private void onWatchClick(){
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        // The callback runs before the countdown starts and before dismiss, while the fragment is
        // still attached.
        if (callback != null) callback.onWatchVideoClick();
        startTimer();
        dismiss();
    }

    private void onPurchaseClick(){
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        if (callback != null) callback.onPurchasePremiumClick();
        dismiss();
    }

    // Resumes the remaining cooldown since the last stored video timestamp
    private void initRewardedVideoTimer(){
        SharedPreferences preferences = requireActivity().getPreferences(Context.MODE_PRIVATE);
        // If no timestamp is stored, the default is read after the first currentTimeMillis call,
        // so diff is zero or negative and no countdown starts.
        long diff = System.currentTimeMillis() - preferences.getLong(getString(R.string.timerPrefsTimeStamp), System.currentTimeMillis());
        Log.i(TAG, "initRewardedVideoTimer: " + diff);
        long timeIntervalMillis =  getResources().getInteger(R.integer.rewarded_video_timer_duration_millis);
        // Only a past timestamp within the interval resumes the countdown: with a 60000 ms
        // interval and a timestamp 20000 ms old, the countdown runs the remaining 40000 ms. A diff
        // of 60000 or more, or a future timestamp, starts nothing.
        if (diff > 0 && diff < timeIntervalMillis){
            startTimer(timeIntervalMillis - diff);
        }
    }

    private void startTimer(){
        long timeIntervalMillis = getResources().getInteger(R.integer.rewarded_video_timer_duration_millis);
        startTimer(timeIntervalMillis);
    }
    private void startTimer(long timeIntervalMillis){
        // Hides the watch controls and shows the inactive state for the duration; onFinish swaps
        // them back.
        videoInactiveState.setVisibility(View.VISIBLE);
        videoHeader.setVisibility(View.INVISIBLE);
        videoTxt.setVisibility(View.INVISIBLE);
        btnWatch.setVisibility(View.INVISIBLE);
        // Ticks about once per second, and each tick rewrites the remaining time as mm:ss.
        timer = new CountDownTimer(timeIntervalMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                timerTxt.setText(convertMillsToSecString(millisUntilFinished));
            }

            public void onFinish() {
                videoInactiveState.setVisibility(View.INVISIBLE);
                videoHeader.setVisibility(View.VISIBLE);
                videoTxt.setVisibility(View.VISIBLE);
                btnWatch.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Splits the time into whole minutes and leftover whole seconds, each padded to two digits.
     * For example, 125000 ms gives 2 and 5, shown as 02:05, and 59999 ms truncates to 00:59.
     */
    private String convertMillsToSecString(long millis){
        int min = (int)(millis / 60000);
        int sec = (int)((millis % 60000) / 1000);
        String minStr = (min < 10) ? "0" + min + ":" : "" + min + ":";
        String secStr = (sec < 10) ? "0" + sec : "" + sec;
        return minStr + secStr;
    }

    /**
     * The resource string is the format pattern, filled with the price argument.
     */
    private String getTextForPriceField(String price){
        String text = getResources().getString(R.string.popup_premium_txt);
        return String.format(text, price);
    }

}
