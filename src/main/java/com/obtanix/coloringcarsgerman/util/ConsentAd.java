/*
 * Asks for and keeps the user's ad-personalisation choice, then passes it to the application as a
 * non-personalised-ads flag. init must run first because it sets the context and preferences every
 * other method uses. A stored choice is applied at once. With no stored choice, a consent lookup
 * runs, and the dialog appears only when the location is in the EEA or unknown. A button press in
 * the dialog saves the choice, applies it and switches the dialog to a confirmation view.
 */
package com.obtanix.coloringcarsgerman.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.obtanix.coloringcarsgerman.MyApplication;
import com.obtanix.coloringcarsgerman.R;

public class ConsentAd {

    /**
     * The choice is stored in this private preferences file under the key built by getPrefKey.
     */
    private static final String PREF_FILE_NAME = "PrefFile";

    private static final int CONSENT_ACCEPTED = 1;
    private static final int CONSENT_DECLINED = 2;
    /**
     * Zero is the default read from preferences, so a missing key counts as "not yet asked".
     */
    private static final int CONSENT_NOT_PROVIDED = 0;

    private Context fContext;
    private int consentProvided;
    private ConsentInformation consentInformation;
    private SharedPreferences sharedPref;

    /**
     * Package name plus a string resource, so each app package keeps a separate saved choice.
     */
    private String getPrefKey() {
        return fContext.getPackageName() +
                fContext.getString(R.string.consent_pref_key);
    }

    /**
     * Needs fContext from init. The lookup is asynchronous, and its result arrives in the listener
     * below.
     */
    public void checkEEA() {
        consentInformation = ConsentInformation.getInstance(fContext);

        String[] publisherIds = {fContext.getString(R.string.ad_pub_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Outside the EEA no dialog is shown and nothing is saved, so the lookup runs
                // again on the next init.
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    Log.d("npa", "is NOT EEA");
                } else {
                    Log.d("npa", "is EEA");
                    showDialog();
                }
            }

            // On failure nothing is shown or saved, and the non-personalised flag is left as it
            // was.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    public void showDialog() {
        final Dialog dialogCorrect = new Dialog(fContext);
        // The dialog cannot be cancelled, so the only way out is closeWindow, which becomes
        // visible once a choice has been made.
        dialogCorrect.setCancelable(false);
        dialogCorrect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCorrect.setContentView(R.layout.dialog_consent_ad);
        Window window = dialogCorrect.getWindow();
        // Stretches the dialog to full width while its height fits the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView = dialogCorrect.findViewById(R.id.textView);
        TextView textView2 = dialogCorrect.findViewById(R.id.textView2);
        TextView textViewAccepted = dialogCorrect.findViewById(R.id.textViewAccepted);
        TextView textViewDeclined = dialogCorrect.findViewById(R.id.textViewDeclined);

        final Button agreeButton = dialogCorrect.findViewById(R.id.agreeButton);
        final Button noAgreeButton = dialogCorrect.findViewById(R.id.noAgreeButton);
        final Button closeWindow = dialogCorrect.findViewById(R.id.closeWindow);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // apply() writes asynchronously, and the choice is applied to the app straight
                // away without waiting for the write.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_ACCEPTED);
                editor.apply();
                initConsent(CONSENT_ACCEPTED);

                // The choice buttons are hidden and the close button shown, so only one choice can
                // be made per dialog.
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                // Visible View textViewAccepted
                textViewAccepted.setVisibility(View.VISIBLE);
            }
        });

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_DECLINED);
                editor.apply();
                initConsent(CONSENT_DECLINED);

                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                // Visible View textViewDeclined
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCorrect.dismiss();
            }
        });

        dialogCorrect.show();
        // LinkMovementMethod makes links inside these texts respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void init(Context context) {
        fContext = context;
        sharedPref = context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
        // Returns CONSENT_NOT_PROVIDED when the key is absent, as on first launch.
        consentProvided = sharedPref.getInt(getPrefKey(), CONSENT_NOT_PROVIDED);

        if (consentProvided == CONSENT_NOT_PROVIDED) {
            checkEEA();
        } else {
            initConsent(consentProvided);
        }
    }

    /**
     * Only CONSENT_DECLINED turns the flag on. For example, code 1 (accepted) sets it false and
     * code 2 sets it true.
     */
    public void initConsent(int agreeCode) {
        ((MyApplication) fContext.getApplicationContext()).setNPA(agreeCode == CONSENT_DECLINED);
    }
}
