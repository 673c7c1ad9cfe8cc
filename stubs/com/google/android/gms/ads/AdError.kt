// Stand-in for AdMob's AdError and LoadAdError (play-services-ads): an error code, message and domain.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"

    companion object {
        /** The domain of the errors this stand-in reports. */
        internal const val ADS_DOMAIN = "com.google.android.gms.ads"
    }
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
