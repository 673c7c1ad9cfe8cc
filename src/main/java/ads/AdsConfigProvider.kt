package ads

import adsconfig.SimpleAdsConfiguration

/**
 * Decides whether ads are shown, in test mode and personalised.
 */
interface AdsConfigProvider {
    suspend fun getAdsConfiguration(): SimpleAdsConfiguration
    suspend fun shouldShowAds(): Boolean
}
