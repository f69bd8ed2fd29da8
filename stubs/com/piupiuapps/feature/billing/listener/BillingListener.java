package com.piupiuapps.feature.billing.listener;

import java.util.List;

/**
 * Stand-in (see BillingDataSource): what the billing source reports to the app.
 */
public interface BillingListener {
    void onPurchasesSuccess(boolean anyPurchase, List<String> skus);
}
