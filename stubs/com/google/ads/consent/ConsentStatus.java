package com.google.ads.consent;

/**
 * Stand-in (see ConsentInformation): the consent states.
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
