// Stand-in for Google Play Billing, which cannot be had here. No store is reached:
// nothing is priced and nothing is ever bought through it.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
