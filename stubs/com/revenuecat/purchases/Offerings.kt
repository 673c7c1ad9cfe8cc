// Stand-in for RevenueCat's Offerings, Offering, Package and PackageType (purchases SDK).
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>) {
    val annual: Package? get() = byType(PackageType.ANNUAL)
    val sixMonth: Package? get() = byType(PackageType.SIX_MONTH)
    val threeMonth: Package? get() = byType(PackageType.THREE_MONTH)
    val monthly: Package? get() = byType(PackageType.MONTHLY)

    private fun byType(type: PackageType): Package? = availablePackages.firstOrNull { it.packageType == type }
}

data class Package(val packageType: PackageType, val product: StoreProduct)

/**
 * RevenueCat also has LIFETIME, TWO_MONTH and WEEKLY types, absent here.
 */
enum class PackageType { UNKNOWN, CUSTOM, ANNUAL, SIX_MONTH, THREE_MONTH, MONTHLY }
