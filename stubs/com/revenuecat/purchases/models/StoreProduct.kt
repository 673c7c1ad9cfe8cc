// Stand-in for RevenueCat's StoreProduct, TestStoreProduct and Price (purchases SDK): a product and its price.
package com.revenuecat.purchases.models

interface StoreProduct {
    val id: String
    val title: String
    val price: Price
}

/** A plain product, as served by the stand-in offering. */
class TestStoreProduct(override val id: String, override val title: String, override val price: Price) : StoreProduct {
    override fun toString(): String = "TestStoreProduct(id=$id, price=${price.formatted})"
}

/** formatted is the price as shown, e.g. "$1.99"; amountMicros is the amount in millionths. */
data class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)
