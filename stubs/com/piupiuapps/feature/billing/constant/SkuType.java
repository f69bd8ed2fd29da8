package com.piupiuapps.feature.billing.constant;

/**
 * Stand-in (see BillingDataSource): the kinds of product the store sells.
 */
public enum SkuType {
    INAPP, SUBS
}
