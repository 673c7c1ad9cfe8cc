// Stand-in for RevenueCat's Offerings, Offering, Package and PackageType (purchases SDK).
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    operator fun get(identifier: String): Offering? = all[identifier]
    fun getOffering(identifier: String): Offering? = all[identifier]
}

class Offering(val identifier: String, val serverDescription: String, val availablePackages: List<Package>) {
    val annual: Package? get() = byType(PackageType.ANNUAL)
    val sixMonth: Package? get() = byType(PackageType.SIX_MONTH)
    val threeMonth: Package? get() = byType(PackageType.THREE_MONTH)
    val monthly: Package? get() = byType(PackageType.MONTHLY)

    private fun byType(type: PackageType): Package? = availablePackages.firstOrNull { it.packageType == type }
}

data class Package(val identifier: String, val packageType: PackageType, val product: StoreProduct)

enum class PackageType(val identifier: String?) {
    UNKNOWN(null),
    CUSTOM(null),
    ANNUAL("\$rc_annual"),
    SIX_MONTH("\$rc_six_month"),
    THREE_MONTH("\$rc_three_month"),
    MONTHLY("\$rc_monthly"),
}
