// Stand-in for AdMob's AppOpenAd (play-services-ads): loads a placeholder app-open ad; showing it only
// reports the show, impression and dismissal events.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    /** Posts onAdShowedFullScreenContent and onAdImpression, then onAdDismissedFullScreenContent. */
    fun show(activity: Activity) {
        main.post {
            val callback = fullScreenContentCallback
            if (shown) {
                callback?.onAdFailedToShowFullScreenContent(
                    AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.")
                )
                return@post
            }
            shown = true
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            main.post { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
        }
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAppOpenAdLoaded(ad: AppOpenAd) {}
        open fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1
        private const val ERROR_CODE_AD_REUSED = 1
        private val main = Handler(Looper.getMainLooper())

        /** Reports on the main thread, whatever the orientation: a placeholder ad, or code 1 "Invalid ad unit" for a blank id. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, loadCallback: AppOpenAdLoadCallback) {
            main.post {
                if (adUnitId.isBlank()) {
                    loadCallback.onAppOpenAdFailedToLoad(
                        LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit")
                    )
                } else {
                    loadCallback.onAppOpenAdLoaded(AppOpenAd())
                }
            }
        }
    }
}
