/*
 * Carries three boolean ad settings as one immutable value with generated equality and copy.
 */
package adsconfig

data class SimpleAdsConfiguration(val showAds: Boolean,
                                  val testMode: Boolean,
                                  val showPersonalized: Boolean
)
