package com.piupiuapps.feature.billing.listener;

import java.util.List;

/**
 * Stand-in (see BillingDataSource): a BillingListener whose methods do nothing.
 */
public abstract class BillingListenerAdapter implements BillingListener {
    @Override
    public void onPurchasesSuccess(boolean anyPurchase, List<String> skus) {
    }
}
