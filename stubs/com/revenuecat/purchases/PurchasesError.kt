// Stand-in for RevenueCat's PurchasesError (purchases SDK).
package com.revenuecat.purchases

class PurchasesError(val message: String)
