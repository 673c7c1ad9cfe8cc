// Stand-in for AdMob's AdSize (play-services-ads): a banner size; the height in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val height: Int) {

    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /** The placeholder's adaptive banner for the given width: 50 dp high (90 dp from 728 dp wide). */
        @JvmStatic
        fun getCurrentOrientationInlineAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(if (width >= 728) 90 else 50)
    }
}
