/*
 * Loads, caches and shows one AdMob app open ad when the app process comes back to the foreground.
 * initialize must run first: it marks the provider ready, watches ProcessLifecycleOwner so each
 * process onStart calls showOpenAdIfAvailable, and starts a first fetch. Activity lifecycle
 * callbacks registered at construction keep currentActivity on the latest started or resumed
 * activity, and the ad is shown on that activity. A loaded ad is used for up to four hours after
 * it loads. Fetching and showing both wait until six hours have passed since the last shown ad,
 * whose time is stored through adsLocalDataStorageProvider.
 */
package com.alrofen.ads.lib.dependencies

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import adsprovider.AdsLocalDataStorageProvider
import adsprovider.AdsProvider
import adsconfig.SimpleAdsConfiguration
import ads.AdsConfigProvider
import analytics.Analytics
import time.TimeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

/**
 * The class is its own CoroutineScope, so fetches launched in fetchAppOpenAd run on the main
 * dispatcher under one shared job.
 */
class AdmobAppOpenAdsProvider(
    private val application: Application,
    private val adsConfigurationProvider: AdsConfigProvider,
    private val timeProvider: TimeProvider,
    private val adsLocalDataStorageProvider: AdsLocalDataStorageProvider,
    private val admobAppOpenAdUnitsConfig: AdmobAppOpenAdUnitsConfig
) : AdsProvider, CoroutineScope {

    /**
     * A SupervisorJob keeps one failed fetch coroutine from cancelling the scope, so later fetches
     * can still launch.
     */
    private val parentJob: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    /** Keep track of the activity that should show the openApp ad */
    private var currentActivity: Activity? = null

    /**
     * The only cached ad. It is null when nothing has loaded, when a new fetch starts, when
     * hasValidCachedAd finds it expired, or after the ad is dismissed.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set only by initialize. Until then refreshCachedOpenAd does nothing.
     */
    private var isInitialized: Boolean = false
    /**
     * Set before the coroutine launches. It is cleared in the showAds=false exit and in both load
     * callbacks, so loads never overlap.
     */
    private var isRequestInProgress: Boolean = false
    /**
     * True from onAdShowedFullScreenContent until onAdDismissedFullScreenContent.
     */
    private var isShowingAd: Boolean = false
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

    /** Keep track of the time an app open ad is loaded to ensure you don't show
    an expired ad */
    private var lastLoadTimeMillis = 0L

    /**
     * The callbacks are registered at construction, so currentActivity is tracked even before
     * initialize is called.
     */
    init {
        Logger.log(LOG_MESSAGE_TAG, "AdmobAppOpenAdsProvider Instantiated")
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.log(LOG_MESSAGE_TAG, "onActivityDestroyed: ${activity.localClassName}")
                // The identity check means destroying an older activity does not clear a newer one
                // that has already resumed.
                if (currentActivity === activity) {
                    currentActivity = null
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.log(LOG_MESSAGE_TAG, "onActivityResumed: ${activity.localClassName}")
                currentActivity = activity
            }

            // Both started and resumed update the field, so an activity counts as current from the
            // time it becomes visible.
            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                bundle: Bundle
            ) {
            }
        })
    }

    // region Private func

    private fun fetchAppOpenAd() {

        // A second call while a load is pending returns here and leaves the cached ad untouched.
        if (isRequestInProgress) {
            Logger.log(LOG_MESSAGE_TAG, "fetchAppOpenAd - Request already in progress")
            return
        }
        // Clearing the ad before the new load means hasValidCachedAd and showOpenAdIfAvailable see
        // no ad until onAppOpenAdLoaded stores the next one.
        appOpenAd = null
        Logger.log(LOG_MESSAGE_TAG, "fetchAppOpenAd - Starting Request")

        isRequestInProgress = true

        launch {
            // The configuration is read on every fetch, so a change to showAds or showPersonalized
            // applies to the next request.
            val config = adsConfigurationProvider.getAdsConfiguration()

            if (!config.showAds) {
                // Without this reset, every later fetch would stop at the in-progress check.
                isRequestInProgress = false
                Logger.log(LOG_MESSAGE_TAG, "Not fetching due to showAds = false")
                return@launch
            }

            val request = buildAdRequest(config)

            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // isCachedAdExpired measures the ad's age from this load time.
                    lastLoadTimeMillis = timeProvider.now().toEpochMilli()
                    isRequestInProgress = false
                    Logger.log(LOG_MESSAGE_TAG, "onAppOpenAdLoaded")
                    Analytics.track("aoa_request_success")
                }

                override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
                    isRequestInProgress = false
                    // No-fill errors whose message mentions a frequency cap are tracked as the
                    // code followed by _FREQ_CAP. Every other failure is tracked as the bare code.
                    if (loadAdError.code == AdRequest.ERROR_CODE_NO_FILL) {
                        if (loadAdError.message.lowercase().contains(
                                "frequency cap reached"
                            )
                        ) {
                            Analytics.track(
                                "aoa_request_fail",
                                "${loadAdError.code}_FREQ_CAP"
                            )
                        } else {
                            Analytics.track("aoa_request_fail", "${loadAdError.code}")
                        }
                    } else {
                        Analytics.track("aoa_request_fail", "${loadAdError.code}")
                    }
                    Logger.log(
                        LOG_MESSAGE_TAG,
                        "onAppOpenAdFailedToLoad Error ${loadAdError.code}: ${loadAdError.message}"
                    )
                }
            }
            // The load always asks for a portrait ad, using the unit id from
            // admobAppOpenAdUnitsConfig.
            AppOpenAd.load(
                application.applicationContext,
                admobAppOpenAdUnitsConfig.getAdUnitId(),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback!!
            )
            // This is tracked right after load is called, before either callback reports a result.
            Analytics.track("aoa_request_ad")
        }
    }

    private fun buildAdRequest(simpleAdsConfiguration: SimpleAdsConfiguration): AdRequest {

        // When personalization is off, the request sends npa and rdp extras through the AdMob
        // adapter's network extras bundle. Otherwise it is a plain request.
        return if (!simpleAdsConfiguration.showPersonalized) {
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putString("rdp", "1")
            AdRequest.Builder()
                .addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                )
                .build()
        } else {
            AdRequest.Builder().build()
        }
    }

    /**
     * Example: the limit is 6 × 3,600,000 = 21,600,000 ms. An ad shown 5 hours ago is 18,000,000
     * ms old, which is not greater, so the result is false. Because of abs, a stored time in the
     * future is also measured by its distance from now.
     */
    private fun hasPeriodBetweenAdsReached(): Boolean {
        val millisSinceLastAd = abs(timeProvider.now().toEpochMilli() -
                adsLocalDataStorageProvider.lastShownTimeMillis)
        val result = millisSinceLastAd > (HOURS_BETWEEN_ADS * 3600 * 1000)
        Logger.log(LOG_MESSAGE_TAG, "hasPeriodBetweenAdsReached: $HOURS_BETWEEN_ADS, $millisSinceLastAd ms, $result")
        return result
    }

    /** Check if the cached ad is older than its validity period */
    private fun isCachedAdExpired(): Boolean {
        val nowMillis = timeProvider.now().toEpochMilli()
        // Example: with AD_VALIDITY_HOURS = 4, an ad loaded 3 h 59 min ago is still valid. One
        // loaded exactly 4 hours ago is expired, because the age test below is a strict less-than.
        return !wasLoadTimeLessThanGivenHoursAgo(
            AD_VALIDITY_HOURS,
            lastLoadTimeMillis,
            nowMillis
        )
    }

    /** Utility method to check if ad was loaded less than n hours ago.*/
    private fun wasLoadTimeLessThanGivenHoursAgo(
        numHours: Long,
        loadTimeMillis: Long,
        nowMillis: Long
    ): Boolean {
        val millisecondsAgoAdWasLoaded = abs(nowMillis - loadTimeMillis)
        val numMilliSecondsPerHour: Long = 3600000
        // For 4 hours the bound is 14,400,000 ms. An age equal to the bound counts as not less, so
        // the result is false.
        val toReturn = millisecondsAgoAdWasLoaded < numMilliSecondsPerHour * numHours
        Logger.log(
            LOG_MESSAGE_TAG,
            "wasLoadTimeLessThanGivenHoursAgo $numHours, Ad Age is: $millisecondsAgoAdWasLoaded ms, $toReturn"
        )
        return toReturn
    }
    // endregion

    // region Public func


    /**
     * Marks the provider as initialized.
     * Also makes a subscription for app lifecycle open app event.
     * Calls immediately to refresh the ad cache.
     */
    override fun initialize() {
        // This must be set before refreshCachedOpenAd below, which does nothing while the flag is
        // false.
        isInitialized = true
        Logger.log(LOG_MESSAGE_TAG, "initOpenAppAdsProvider")
        // A DefaultLifecycleObserver added to a lifecycle that has already started receives
        // onStart right away, so a show attempt can run during initialize itself.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                /** Method listens to ProcessLifecycleOwner changes */
                override fun onStart(owner: LifecycleOwner) {
                    Logger.log(LOG_MESSAGE_TAG, "onAppForeground")
                    showOpenAdIfAvailable()
                }
            })
        refreshCachedOpenAd()
        Analytics.track("aoa_cold_start")
    }

    /**
     * Returns whether a non-expired ad is cached; otherwise clears the cached ad.
     */
    fun hasValidCachedAd(): Boolean {
        // This check also clears an expired ad from the cache, so calling it changes state.
        if (appOpenAd != null && !isCachedAdExpired()) {
            return true
        }
        appOpenAd = null
        return false
    }

    /**
     * refresh the ad. this will not cause the ad to be shown
     */
    fun refreshCachedOpenAd() {
        Logger.log(
            LOG_MESSAGE_TAG,
            "refreshCachedOpenAd"
        )

        // The period check comes before hasValidCachedAd. While the gap since the last shown ad
        // has not passed, a cached ad is neither cleared nor replaced.
        if (!isInitialized) {
            Logger.log(
                LOG_MESSAGE_TAG,
                "Can't refresh, Not yet initializated"
            )
        } else if (isRequestInProgress) {
            Logger.log(
                LOG_MESSAGE_TAG,
                "Not necessary to refreshCachedOpenAd, already request in progress"
            )
        } else if (!hasPeriodBetweenAdsReached()) {
            Logger.log(
                LOG_MESSAGE_TAG,
                "Not necessary to refreshCachedOpenAd, period between ads not reached"
            )
        } else if (hasValidCachedAd()) {
            Logger.log(
                LOG_MESSAGE_TAG,
                "Not necessary to refreshCachedOpenAd, existing add is not expired"
            )
        } else {
            fetchAppOpenAd()
        }
    }

    fun showOpenAdIfAvailable() {
        Logger.log(LOG_MESSAGE_TAG, "showOpenAdIfAvailable")
        Analytics.track("aoa_show_if_available")

        // Fields are copied into locals so the null checks below smart-cast and the values stay
        // fixed during this call.
        val activity = currentActivity
        val ad = appOpenAd
        // Only the first failing condition is tracked. The null-ad and expired branches call
        // refreshCachedOpenAd so a later foreground can find an ad, but that refresh still applies
        // its own checks.
        if (isShowingAd) {
            Analytics.track("aoa_no_show_already_showing")
            Logger.log(LOG_MESSAGE_TAG, "aoa_no_show_already_showing")
        } else if (!hasPeriodBetweenAdsReached()) {
            Analytics.track("aoa_no_show_period_not_reached")
            Logger.log(LOG_MESSAGE_TAG, "aoa_no_show_period_not_reached")
        } else if (ad == null) {
            Analytics.track("aoa_no_show_null_ad")
            Logger.log(LOG_MESSAGE_TAG, "aoa_no_show_null_ad")
            refreshCachedOpenAd()
        } else if (isCachedAdExpired()) {
            Analytics.track("aoa_no_show_expired")
            Logger.log(LOG_MESSAGE_TAG, "aoa_no_show_expired")
            refreshCachedOpenAd()
        } else if (activity == null) {
            Analytics.track("aoa_no_show_no_activity")
            Logger.log(LOG_MESSAGE_TAG, "aoa_no_show_no_activity")
        } else {
            Analytics.track("aoa_show_try")
            Logger.log(LOG_MESSAGE_TAG, "aoa_show_try")
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // The refresh runs right after the show time was stored, so it stops at
                        // the period check. A new fetch waits for a later refresh once six hours
                        // have passed.
                        appOpenAd = null
                        isShowingAd = false
                        Logger.log(
                            LOG_MESSAGE_TAG,
                            "onAdDismissedFullScreenContent"
                        )
                        Analytics.track("aoa_show_close")
                        refreshCachedOpenAd()
                    }

                    // Only logging and analytics happen here. The ad and isShowingAd keep their
                    // values.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Logger.log(
                            LOG_MESSAGE_TAG,
                            "onAdFailedToShowFullScreenContent: ${adError.message}"
                        )
                        Analytics.track("aoa_show_error", "${adError.code}")
                    }

                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                        // Storing the show time starts the six-hour gap that both
                        // hasPeriodBetweenAdsReached callers check.
                        adsLocalDataStorageProvider.lastShownTimeMillis =
                            timeProvider.now().toEpochMilli()
                        Logger.log(
                            LOG_MESSAGE_TAG,
                            "onAdShowedFullScreenContent"
                        )
                        Analytics.track("aoa_show_success")
                    }

                    override fun onAdImpression() {
                        Analytics.track("aoa_impression_count")
                    }

                    override fun onAdClicked() {
                        Analytics.track("aoa_user_click")
                    }
                }

            // The callback is attached before show so the show and dismiss events reach it.
            ad.fullScreenContentCallback = fullScreenContentCallback

            ad.show(activity)

        }
    }
    // endregion

    companion object {
        /**
         * AD_VALIDITY_HOURS limits how long a loaded ad is used. HOURS_BETWEEN_ADS is the minimum
         * gap after a shown ad before the next fetch or show.
         */
        private const val LOG_MESSAGE_TAG = "OpenAppAds"
        private const val AD_VALIDITY_HOURS = 4L
        private const val HOURS_BETWEEN_ADS = 6L
    }
}
