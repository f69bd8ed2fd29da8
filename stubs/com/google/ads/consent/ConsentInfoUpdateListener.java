package com.google.ads.consent;

/**
 * Stand-in (see ConsentInformation): the answer to a consent update.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
