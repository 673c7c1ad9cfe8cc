// Stand-in for RevenueCat's StoreProduct, TestStoreProduct and Price (purchases SDK): a product and its price.
package com.revenuecat.purchases.models

interface StoreProduct {
    val title: String
    val price: Price
}

/** A plain product, as served by the stand-in offering. */
class TestStoreProduct(override val title: String, override val price: Price) : StoreProduct

/** formatted is the price as shown, e.g. "$1.99". */
data class Price(val formatted: String)
