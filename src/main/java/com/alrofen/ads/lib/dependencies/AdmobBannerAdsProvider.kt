/*
 * Supplies AdMob banner views through a state flow, walking ad units ordered by floor until one
 * fills. initBannerAdsProvider fetches the ads configuration and screen width, then, if ads are
 * shown, registers a process lifecycle observer and requests the first banner. Once that request
 * ends, a cascade starts at the highest floor, and each failure moves one index lower. While the
 * app is in the foreground, a one-minute ticker refetches the configuration and starts a new
 * cascade whenever none is running, or clears the banner and stops when ads are turned off.
 */
package com.alrofen.ads.lib.dependencies

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import adsconfig.SimpleAdsConfiguration
import adsprovider.BannerAdsProvider
import ads.AdsConfigProvider
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import logging.Logger
import result.Failure
import result.Result
import result.Success

class AdmobBannerAdsProvider(
    private val application: Application,
    private val adsConfigurationProvider: AdsConfigProvider,
    private val admobBannerAdUnitsConfig: AdmobBannerAdUnitsConfig,
) : BannerAdsProvider, CoroutineScope {

    /**
     * A supervisor job keeps one failed child coroutine, such as a ticker or an ad request, from
     * cancelling its siblings or the scope.
     */
    private val job = SupervisorJob()
    /**
     * All launches run on the main dispatcher, so the flags below are read and written on the main
     * thread, as are the lifecycle callbacks.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * startTicker cancels any previous job before storing the new one, and stopTicker cancels it.
     */
    private var tickerJob: Job? = null
    /**
     * Set by the lifecycle observer. getFirstBanner reads it to decide whether to start the ticker
     * right after the first request.
     */
    private var isForeground = false
    private var isInitialized = false
    /**
     * Banner width in dp, computed in initBannerAdsProvider and used for every adaptive size. It
     * stays 0 until then.
     */
    override var adWidth: Int = 0
    /**
     * Incremented on each startTicker and shown only in tick logs, so ticker sessions can be told
     * apart.
     */
    private var sessionId = 0

    /**
     * Assigned in initBannerAdsProvider and again on every tick. buildAdRequest reads it, so it
     * must be assigned before any request is built.
     */
    private lateinit var savedAdsConfiguration: SimpleAdsConfiguration

    private val adViewMutableStateFlow: MutableStateFlow<AdView?> = MutableStateFlow(null)
    /**
     * True from initCascade until a floor fills or the last floor fails. onTick starts a new
     * cascade only while it is false.
     */
    private var cascadeRunning: Boolean = false
    /**
     * Becomes true once the first banner request has finished, whether it filled or failed.
     * onStart starts the ticker only after that.
     */
    private var cascadeInitialized = false

    private fun getFirstBanner() {
        Logger.log(BANNER_ADS, "getFirstBanner called")
        val initialAdView = AdView(application)

        val adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(application, adWidth)
        val height = adSize.height
        val heightInPixels = adSize.getHeightInPixels(application.applicationContext)
        Logger.log(BANNER_ADS, "AdView Height: ${height}dp - ${heightInPixels}px")

        initialAdView.setAdSize(adSize)
        // The first request uses its own ad unit, separate from the cascade list.
        initialAdView.adUnitId = admobBannerAdUnitsConfig.getFirstAdUnitId()

        Logger.log(BANNER_ADS, "onAd requesting initial ad with floor 0.00")
        launch {
            val result = initialAdView.requestBanner(buildAdRequest())
            if (result is Success) {
                Logger.log(BANNER_ADS, "Initial Banner success")
                adViewMutableStateFlow.value = result.value
            }

            if (result is Failure) {
                val adError = result.value
                Logger.log(BANNER_ADS, "Initial Banner error - ${adError.code} - ${adError.message}")
                // Try to continue to the Cascading floor algorithm
            }

            // Set before initCascade, so any onStart from now on restarts the ticker.
            cascadeInitialized = true

            initCascade()
            // In the background the ticker waits for the next onStart.
            if (isForeground) startTicker()
        }
    }

    /**
     * Cancelling tickerJob ends the loop at delay, which throws on cancellation. The isActive
     * check here resolves against the provider scope itself.
     */
    private fun createInfiniteTickerFlow(): Flow<Int> = flow {
        var elapsedMinutes = 0
        while (isActive) {
            elapsedMinutes++
            emit(elapsedMinutes)
            // The first tick is emitted without waiting, so starting the ticker runs onTick at
            // once.
            delay(60_000)
        }
    }

    private fun calculateAdWidth(): Int {
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val widthPixels = outMetrics.widthPixels.toFloat()
        // Width in dp is pixels divided by density, truncated. For example, 1080 px at density
        // 2.625 gives 411.43, which is stored as 411.
        val firstAdWidth = (widthPixels / density).toInt()
        Logger.log(BANNER_ADS, "Calculated First AdWidth: $widthPixels $firstAdWidth")
        return firstAdWidth
    }

    companion object {
        private const val BANNER_ADS = "BannerAds"

        /**
         * Ordered from highest to lowest. The index doubles as the position in getAdUnitIds(),
         * while the numbers themselves appear only in logs.
         */
        val floorValues: List<Double> = listOf(4.00, 3.00, 2.00, 1.50, 1.00, 0.70, 0.50, 0.35, 0.20, 0.10, 0.08, 0.06, 0.04, 0.00)
    }

    /***
     * Ejecuta una llamada para cargar un Adview, es un método suspend para que facilita el retorno del resultado en forma de [Result] evitando callbacks
     */
    private suspend fun AdView.requestBanner(adRequest: AdRequest): Result<AdView, LoadAdError> {
        // Suspends until the AdView reports a load result. The listener set here replaces any
        // earlier one on this view, and on success the view itself is returned.
        return suspendCoroutine { continuation ->
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    continuation.resume(Failure(adError))
                }

                override fun onAdLoaded() {
                    continuation.resume(Success(this@requestBanner))
                }
            }
            loadAd(adRequest)
        }
    }

    private fun initCascade() {
        Logger.log(BANNER_ADS, "initCascade called")
        // Set before the first load, so a tick arriving mid-cascade does not start a second
        // cascade.
        cascadeRunning = true
        loadAdViewForFloor(0)
    }

    private fun onTick(currentTick: Int) {
        Logger.log(BANNER_ADS, "Flow Session $sessionId, Tick $currentTick")

        // Launched in the provider scope rather than inside tickerJob, so the stopTicker call
        // below does not cancel this coroutine before it clears the banner.
        launch {
            savedAdsConfiguration = adsConfigurationProvider.getAdsConfiguration()

            // A filled cascade clears cascadeRunning, so each tick with ads on loads a fresh
            // banner, refreshing it about once a minute in the foreground.
            if (cascadeRunning.not() && savedAdsConfiguration.showAds) {
                initCascade()
            } else if (savedAdsConfiguration.showAds.not()) {
                Logger.log(BANNER_ADS, "Removing Banners, showAds = false")
                stopTicker()
                // Emitting null removes the current banner for collectors of adViewFlow.
                adViewMutableStateFlow.emit(null)
            } else {
                Logger.log(BANNER_ADS, "Not necessary to start cascade")
            }
        }
    }

    private fun startTicker() {
        Logger.log(BANNER_ADS, "startTicker called")
        sessionId++
        tickerJob?.cancel()
        tickerJob = launch {
            createInfiniteTickerFlow().collect { currentTick ->
                onTick(currentTick)
            }
        }
    }

    private fun stopTicker() {
        Logger.log(BANNER_ADS, "stopTicker called")
        tickerJob?.cancel()
    }

    private fun buildAdRequest(): AdRequest {
        // The "npa" and "rdp" extras set to "1" are the AdMob adapter extras requesting
        // non-personalized ads and restricted data processing.
        return if (savedAdsConfiguration.showPersonalized.not()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putString("rdp", "1")

            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        } else {
            AdRequest.Builder().build()
        }
    }

    /***
     * Load Adview with a certain floor (Apts)
     * @param floorIndex index of the floor in [floorValues]
     */
    private fun loadAdViewForFloor(floorIndex: Int) {
        Logger.log(BANNER_ADS, "getAdViewForFloorIndex $floorIndex ${floorValues[floorIndex]}}")

        val adView = AdView(application)

        val adSize: AdSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
            application,
            adWidth
        )
        adView.setAdSize(adSize)
        // The ad unit at the same index as the floor is requested, so getAdUnitIds() needs an
        // entry for each index the cascade reaches, up to floorValues.lastIndex.
        adView.adUnitId = admobBannerAdUnitsConfig.getAdUnitIds()[floorIndex]

        // Suppose indexes 0 and 1 fail and index 2 fills. Then three views are created, and the
        // one from the third ad unit is published, with floor 2.00 logged.
        launch {
            val result = adView.requestBanner(buildAdRequest())

            if (result is Success) {
                Logger.log(BANNER_ADS, "Cascade Success for floor ${floorValues[floorIndex]}")
                cascadeRunning = false
                // Replaces any banner shown before.
                adViewMutableStateFlow.value = adView
            }

            if (result is Failure) {
                val adError = result.value
                Logger.log(BANNER_ADS, "Cascade failure for floor ${floorValues[floorIndex]} - ${adError.code} - ${adError.message}")
                // Each failure recurses one floor lower. After the last floor fails, no new banner
                // is published, and the next tick starts again at index 0.
                if (floorIndex != floorValues.lastIndex) {
                    loadAdViewForFloor(floorIndex + 1)
                } else {
                    cascadeRunning = false
                }
            }
        }
    }

    /**
     * Starts as null and holds the latest filled AdView until a tick with showAds false clears it.
     */
    override val adViewFlow: StateFlow<AdView?> = adViewMutableStateFlow.asStateFlow()

    override fun initBannerAdsProvider() {
        // Set before the launch, so the observer registered below always sees it as true.
        isInitialized = true
        Logger.log(BANNER_ADS, "initBannerAdsProvider")
        // Obtain a configuration as soon as possible and
        // request the first banner if ads are shown
        launch {
            savedAdsConfiguration = adsConfigurationProvider.getAdsConfiguration()
            adWidth = calculateAdWidth()
            Logger.log(BANNER_ADS, "Obtained first adsConfiguration: $savedAdsConfiguration")
            // When showAds is false, no observer or ticker is set up, so the configuration is not
            // fetched again here.
            if (savedAdsConfiguration.showAds) {

                // We keep the ticker refreshed only when app open
                ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                    // ProcessLifecycleOwner replays onStart to an observer added while the app is
                    // already started. This can run before the first banner finishes, while
                    // cascadeInitialized is still false, and getFirstBanner then starts the ticker
                    // itself.
                    override fun onStart(owner: LifecycleOwner) {
                        isForeground = true
                        Logger.log(BANNER_ADS, "AdmobAdsProvider onAppForegrounded, isInitialized: $isInitialized")
                        if (isInitialized) {
                            // Checks the last fetched configuration; nothing is refetched here.
                            if (savedAdsConfiguration.showAds) {
                                if (cascadeInitialized) {
                                    // Restart the ticker only once the first banner request has finished
                                    startTicker()
                                }
                            }
                        }
                    }

                    override fun onStop(owner: LifecycleOwner) {
                        isForeground = false
                        Logger.log(BANNER_ADS, "AdmobAdsProvider onAppBackgrounded")
                        // Ticks stop in the background, but a cascade already in progress runs in
                        // the provider scope and keeps loading.
                        stopTicker()
                    }
                })

                getFirstBanner()
            } else {
                Logger.log(BANNER_ADS, "Show ads false")
            }
        }
    }
}
