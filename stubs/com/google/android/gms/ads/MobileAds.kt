// Stand-in for AdMob's MobileAds (play-services-ads): the SDK entry point; the placeholder ads need no set-up.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}
