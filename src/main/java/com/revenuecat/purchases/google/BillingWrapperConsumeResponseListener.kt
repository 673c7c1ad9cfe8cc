/*
 * Adapts a Kotlin function to Play Billing's ConsumeResponseListener, passing each consume result
 * and purchase token straight to it.
 */
package com.revenuecat.purchases.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

internal class BillingWrapperConsumeResponseListener(
    private val function: (BillingResult, String) -> Unit
) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // Runs on whichever thread the billing client calls back on, with no thread switch.
        function(billingResult, purchaseToken)
    }
}
