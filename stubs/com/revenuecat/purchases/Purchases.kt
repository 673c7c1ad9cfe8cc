// Stand-in for RevenueCat's Purchases and PurchasesConfiguration (purchases SDK): answers unpaid, i.e. one
// "default" offering with a monthly and an annual package and no active entitlement.
package com.revenuecat.purchases

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.TestStoreProduct

class Purchases private constructor() {

    private val main = Handler(Looper.getMainLooper())

    /** Calls back on the main thread with the one "default" offering. */
    fun getOfferings(listener: ReceiveOfferingsCallback) {
        main.post { listener.onReceived(OFFERINGS) }
    }

    /** Calls back on the main thread: no active entitlement, unless a test set [testingActiveEntitlement]. */
    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        main.post {
            val entitlement = testingActiveEntitlement
            val all = if (entitlement != null) mapOf(entitlement.identifier to entitlement) else emptyMap()
            callback.onReceived(CustomerInfo(EntitlementInfos(all)))
        }
    }

    companion object {
        /**
         * FOR TESTS ONLY — the app never sets this. When not null, getCustomerInfo reports it as an
         * entitlement (active if its isActive is true). Null by default; reset it after the test.
         */
        @JvmStatic
        @Volatile
        var testingActiveEntitlement: EntitlementInfo? = null

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases = Purchases()

        private val OFFERINGS = Offerings(
            Offering(
                listOf(
                    Package(PackageType.MONTHLY, TestStoreProduct("Premium (monthly)", Price("$1.99"))),
                    Package(PackageType.ANNUAL, TestStoreProduct("Premium (annual)", Price("$14.99")))
                )
            )
        )
    }
}

/** No key is checked: the stand-in answers unpaid whatever it is configured with. */
open class PurchasesConfiguration(builder: Builder) {

    open class Builder(context: Context, apiKey: String) {
        open fun build(): PurchasesConfiguration = PurchasesConfiguration(this)
    }
}
