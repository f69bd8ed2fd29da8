/*
 * Callbacks a host activity implements to receive the popups' button choices.
 */
package com.obtanix.coloringcarsgerman.popup;

public interface PopupPurchaseInterface {
    void onPurchaseStandardClick();
    void onPurchasePremiumClick();
    void onWatchVideoClick();
}
