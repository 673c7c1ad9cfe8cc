package com.alrofen.ads.lib.dependencies

import buildconfig.BuildConfig

/** Google's published test ad units, served in test mode. */
private const val TEST_APP_OPEN_AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921"
private const val TEST_BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/9214589741"

/** Placeholder of the app's own AdMob publisher id, to be replaced with the published units. */
private const val APP_AD_UNIT_PREFIX = "ca-app-pub-0000000000000000/sandiego"

/**
 * The app-open ad unit.
 */
class AdmobAppOpenAdUnitsConfig {
    fun getAdUnitId(): String = if (BuildConfig.SHOW_TEST_ADS) TEST_APP_OPEN_AD_UNIT_ID else "$APP_AD_UNIT_PREFIX-app-open"
}

/**
 * The banner ad units: the first banner's unit and one unit per price floor of
 * [AdmobBannerAdsProvider.floorValues], in that order.
 */
class AdmobBannerAdUnitsConfig {
    fun getFirstAdUnitId(): String = if (BuildConfig.SHOW_TEST_ADS) TEST_BANNER_AD_UNIT_ID else "$APP_AD_UNIT_PREFIX-banner"

    fun getAdUnitIds(): List<String> = AdmobBannerAdsProvider.floorValues.map {
        if (BuildConfig.SHOW_TEST_ADS) TEST_BANNER_AD_UNIT_ID else "$APP_AD_UNIT_PREFIX-banner-floor-$it"
    }
}
