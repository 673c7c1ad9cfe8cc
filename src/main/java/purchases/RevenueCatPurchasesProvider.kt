/*
 * Turns RevenueCat's callback calls into suspend functions that return Success, or Failure with
 * the error's message. getPremiumStatus builds on fetchCustomerInfo, so it makes one customer-info
 * request per call.
 */
package purchases

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import result.Failure
import result.Result
import result.Success

/**
 * PurchasesProvider on RevenueCat: offerings and customer info of the configured [purchases].
 */
class RevenueCatPurchasesProvider(private val purchases: Purchases) : PurchasesProvider {

    /**
     * The coroutine resumes from whichever callback RevenueCat calls. An answer with no current
     * offering becomes a Failure instead of a null value.
     */
    override suspend fun fetchOfferings(): Result<Offering, String> = suspendCoroutine { continuation ->
        purchases.getOfferings(object : ReceiveOfferingsCallback {
            override fun onReceived(offerings: Offerings) {
                continuation.resume(offerings.current?.let { Success(it) } ?: Failure("No current offering"))
            }

            override fun onError(error: PurchasesError) = continuation.resume(Failure(error.message))
        })
    }

    /**
     * The customer info is passed through unchanged on success.
     */
    override suspend fun fetchCustomerInfo(): Result<CustomerInfo, String> = suspendCoroutine { continuation ->
        purchases.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) = continuation.resume(Success(customerInfo))

            override fun onError(error: PurchasesError) = continuation.resume(Failure(error.message))
        })
    }

    /**
     * Premium means at least one active entitlement, whatever its identifier. A failed
     * customer-info call is returned as it is, with its message.
     */
    override suspend fun getPremiumStatus(): Result<Boolean, String> = when (val info = fetchCustomerInfo()) {
        is Success -> Success(info.value.entitlements.active.isNotEmpty())
        is Failure -> info
    }
}
