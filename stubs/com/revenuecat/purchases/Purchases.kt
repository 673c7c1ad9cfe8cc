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

class Purchases private constructor(val configuration: PurchasesConfiguration) {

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
        @Volatile
        private var instance: Purchases? = null

        /**
         * FOR TESTS ONLY — the app never sets this. When not null, getCustomerInfo reports it as an
         * entitlement (active if its isActive is true). Null by default; reset it after the test.
         */
        @JvmStatic
        @Volatile
        var testingActiveEntitlement: EntitlementInfo? = null

        @JvmStatic
        val isConfigured: Boolean
            get() = instance != null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Configure Purchases before using it."
            )

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }

        private val OFFERINGS: Offerings = run {
            fun pkg(type: PackageType, productId: String, title: String, price: String, micros: Long) =
                Package(type.identifier!!, type, TestStoreProduct(productId, title, Price(price, micros, "USD")))
            val offering = Offering(
                "default", "Premium",
                listOf(
                    pkg(PackageType.MONTHLY, "premium_monthly", "Premium (monthly)", "$1.99", 1_990_000),
                    pkg(PackageType.ANNUAL, "premium_annual", "Premium (annual)", "$14.99", 14_990_000)
                )
            )
            Offerings(offering, mapOf(offering.identifier to offering))
        }
    }
}

open class PurchasesConfiguration(builder: Builder) {
    val context: Context = builder.context
    val apiKey: String = builder.apiKey

    open class Builder(val context: Context, val apiKey: String) {
        open fun build(): PurchasesConfiguration = PurchasesConfiguration(this)
    }
}
