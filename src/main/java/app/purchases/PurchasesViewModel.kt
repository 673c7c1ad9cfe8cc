/*
 * Loads purchase offerings and the customer's entitlements when the view model is created, and
 * publishes the outcome as a PurchaseStatus through LiveData. loadData sets Loading, then gets
 * both results in parallel from getPurchasesDataResult on a background dispatcher. Back on the
 * main thread it shows the latest-expiring active entitlement if there is one. Otherwise it shows
 * the annual package plus one shorter package, or Unavailable when the fetch fails or a package is
 * missing. The private package and entitlement fields keep the last values chosen.
 */
package app.purchases

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.Event
import auth.Authenticator
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import purchases.PurchasesProvider
import result.BindingException
import result.CoroutineBinding
import result.Failure
import result.Result
import result.Success

class PurchasesViewModel(
    private val purchasesProvider: PurchasesProvider,
    private val authenticator: Authenticator
) : ViewModel() {

    companion object {}

    /**
     * The four screen states; Loading is the initial value and is shown while data is fetched.
     */
    sealed class PurchaseStatus {
        object Loading : PurchaseStatus()
        object Unavailable : PurchaseStatus()
        data class AvailablePackages(
            val nonAnnualPackage: Package,
            val annualPackage: Package
        ) : PurchaseStatus()

        data class CurrentPurchaseStatus(
            val entitlementInfo: EntitlementInfo
        ) : PurchaseStatus()
    }

    private var nonAnnualPackage: Package? = null
    private var annualPackage: Package? = null
    private var activeEntitlement: EntitlementInfo? = null
    /**
     * Starts as Loading so observers see a state before the first fetch finishes.
     */
    private val state = MutableLiveData<PurchaseStatus>(PurchaseStatus.Loading)
    private val events = MutableLiveData<Event<Any>>()

    fun observeState(): LiveData<PurchaseStatus> = state

    /**
     * Loading starts at construction, so both constructor dependencies must be usable as soon as
     * the view model is built.
     */
    init {
        loadData()
    }

    /**
     * Both fetches are started before either is awaited, so they run concurrently. On success the
     * two values are paired; otherwise the String error from the failing fetch is returned.
     */
    private suspend fun getPurchasesDataResult(): Result<Pair<Offering, CustomerInfo>, String> =
        withContext(Dispatchers.Default) {
            // The first failed bind aborts the scope; its failure becomes the result.
            lateinit var binding: CoroutineBinding<String>
            try {
                coroutineScope {
                    // Assigned before any bind runs, so the catch block can read the lateinit
                    // binding.
                    binding = CoroutineBinding(coroutineContext)
                    val newOfferingsDeferred = binding.async {
                        binding.bind(purchasesProvider.fetchOfferings())
                    }
                    val customerInfoDeferred = binding.async {
                        binding.bind(purchasesProvider.fetchCustomerInfo())
                    }

                    val newOfferings = newOfferingsDeferred.await()
                    val customerInfo = customerInfoDeferred.await()

                    Success(Pair(newOfferings, customerInfo))
                }
            } catch (e: BindingException) {
                binding.result()
            }
        }

    private fun loadData() {
        state.value = PurchaseStatus.Loading
        viewModelScope.launch {
            // The one-second delay runs alongside the fetch. A fetch of 300 ms still shows Loading
            // until 1000 ms, while a fetch of 1500 ms adds no extra wait.
            val minWaitingDeferred = async { delay(1000) }
            val purchasesDataResult = getPurchasesDataResult()
            // Keep the loading state for at least the minimum waiting time.
            minWaitingDeferred.await()
            when (purchasesDataResult) {
                is Success -> {
                    val (newOfferings, customerInfo) = purchasesDataResult.value
                    // This check keeps reduce below from running on an empty collection, which
                    // would throw.
                    val hasPurchase = customerInfo.entitlements.active.isNotEmpty()
                    if (hasPurchase) {
                        // Keeps the entitlement with the later expiration date. When either date
                        // is null, the earlier-seen entitlement is kept, so a null-dated first
                        // entry wins over every later one.
                        activeEntitlement =
                            customerInfo.entitlements.active.values.reduce { first, next ->
                                if (first.expirationDate != null &&
                                    next.expirationDate != null &&
                                    next.expirationDate!!.after(first.expirationDate)
                                ) {
                                    next
                                } else {
                                    first
                                }
                            }

                        state.value = PurchaseStatus.CurrentPurchaseStatus(activeEntitlement!!)
                    } else {
                        annualPackage = newOfferings.annual
                        // The shorter plan is taken in the order monthly, three-month, then
                        // six-month, using the first one the offering has.
                        nonAnnualPackage = newOfferings.monthly
                            ?: newOfferings.threeMonth ?: newOfferings.sixMonth

                        // Both packages are required for the two-option layout; if either is
                        // absent, the whole purchase screen becomes Unavailable.
                        if (nonAnnualPackage == null || annualPackage == null) {
                            Logger.error("nonAnnualPackage or annual package is null")
                            state.value = PurchaseStatus.Unavailable
                        } else {
                            state.value = PurchaseStatus.AvailablePackages(
                                nonAnnualPackage!!,
                                annualPackage!!
                            )
                        }
                    }
                }
                is Failure -> {
                    val err = purchasesDataResult.value

                    minWaitingDeferred.await()
                    // Any fetch error leads to the same Unavailable state; the error value itself
                    // is not shown.
                    state.value = PurchaseStatus.Unavailable
                }
            }
        }
    }

}
