// Stand-in for AdMob's AdView (play-services-ads): a banner view that "loads" a plain placeholder,
// a light box with the text "Ad".
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class AdView(context: Context) : FrameLayout(context) {

    private val handler = Handler(Looper.getMainLooper())

    var adUnitId: String? = null
    var adListener: AdListener? = null

    /** The request of the last loadAd call (for tests: the extras the app sent). */
    var lastAdRequest: AdRequest? = null
        private set

    init {
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE))
        addView(
            TextView(context).apply {
                text = "Ad"
                setTextColor(Color.DKGRAY)
                gravity = Gravity.CENTER
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
    }

    fun setAdSize(adSize: AdSize) {
        minimumHeight = adSize.getHeightInPixels(context)
    }

    /** Reports the outcome on the main thread: loaded, or failed when no ad unit id is set. */
    fun loadAd(adRequest: AdRequest) {
        lastAdRequest = adRequest
        handler.post {
            val listener = adListener
            if (adUnitId.isNullOrBlank()) {
                listener?.onAdFailedToLoad(
                    LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit")
                )
            } else {
                listener?.onAdLoaded()
            }
        }
    }
}
