// Stand-in for AdMob's AdListener (play-services-ads): banner load events, empty by default.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdLoaded() {}
}
