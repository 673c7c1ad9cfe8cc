// Stand-in for AdMob's AdRequest (play-services-ads): keeps the network extras bundles it was built with.
package com.google.android.gms.ads

import android.os.Bundle
import com.google.android.gms.ads.mediation.MediationExtrasReceiver

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {

    /** The extras given to the builder for this adapter class, or null. */
    fun getNetworkExtrasBundle(adapterClass: Class<out MediationExtrasReceiver>): Bundle? = extras[adapterClass]

    class Builder {
        private val extras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<out MediationExtrasReceiver>, networkExtras: Bundle): Builder =
            apply { extras[adapterClass] = networkExtras }

        fun build(): AdRequest = AdRequest(LinkedHashMap(extras))
    }

    companion object {
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NO_FILL = 3
    }
}
