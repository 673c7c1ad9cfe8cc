package purchases

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import result.Result

/**
 * The premium subscription: what is on offer and what the user owns. Failures carry a message.
 */
interface PurchasesProvider {
    /** The current offering with its packages. */
    suspend fun fetchOfferings(): Result<Offering, String>

    suspend fun fetchCustomerInfo(): Result<CustomerInfo, String>

    /** True when the user has an active entitlement. */
    suspend fun getPremiumStatus(): Result<Boolean, String>
}
