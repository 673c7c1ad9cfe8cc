// Stand-in for RevenueCat's CustomerInfo, EntitlementInfos and EntitlementInfo (purchases SDK).
package com.revenuecat.purchases

import java.util.Date

/**
 * Only entitlements here; RevenueCat's CustomerInfo holds subscriptions too.
 */
class CustomerInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo>
        get() = all.filterValues { it.isActive }
}

data class EntitlementInfo(
    val identifier: String,
    val isActive: Boolean,
    val expirationDate: Date?,
    val productIdentifier: String,
)
