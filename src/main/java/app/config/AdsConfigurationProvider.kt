/*
 * Decides whether ads are shown and how they are configured by combining a build flag, the user's
 * premium status and, for signed-in users, their third-party consent. getAdsConfiguration starts
 * shouldShowAds concurrently, waits for authentication, and only then asks the consent provider.
 * shouldShowAds keeps a per-instance cache of a premium result so later calls can skip the
 * purchases lookup.
 */
package app.config

import ads.AdsConfigProvider
import adsconfig.SimpleAdsConfiguration
import auth.Authenticator
import buildconfig.BuildConfig
import gdpr.dependencies.GdprProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.Logger
import purchases.PurchasesProvider
import result.Failure
import result.Success

class AdsConfigurationProvider(
    private val authenticator: Authenticator,
    private val gdprProvider: GdprProvider,
    private val purchasesProvider: PurchasesProvider
) : AdsConfigProvider {

    /**
     * Null until a premium status of true is seen, then false, so false here means the user is
     * premium; nothing in this class sets it back, so every later call returns without a purchases
     * lookup.
     */
    private var cachedPremium: Boolean? = null

    override suspend fun getAdsConfiguration(): SimpleAdsConfiguration = withContext(Dispatchers.IO) {
        // Started before the authentication wait so the premium lookup overlaps the possible
        // two-second delay instead of following it.
        val shouldShowAdsDeferred = async { shouldShowAds() }

        // Give authentication a short time to complete before checking again
        if(!authenticator.isAuthenticated()){
            delay(2000)
        }

        // Without authentication no consent can be requested
        if(!authenticator.isAuthenticated()){
            return@withContext SimpleAdsConfiguration(
                showAds = shouldShowAdsDeferred.await(),
                testMode = BuildConfig.SHOW_TEST_ADS,
                showPersonalized = false
            )
        }

        // Reached only for authenticated users; the returned consent's thirdPartyConsent alone
        // decides whether ads are personalized.
        val consentInfoDeferred = async { gdprProvider.retrieveUserConsentData(authenticator.getUserId()) }

        return@withContext SimpleAdsConfiguration(
            showAds = shouldShowAdsDeferred.await(),
            testMode = BuildConfig.SHOW_TEST_ADS,
            showPersonalized = consentInfoDeferred.await().thirdPartyConsent
        )
    }

    override suspend fun shouldShowAds(): Boolean = withContext(Dispatchers.IO) {
        if(!BuildConfig.ADS_ENABLED){
            Logger.log("shoudShowAds false: Ads are not enabled")
            return@withContext false
        }

        // false is cached once the user turned out to be premium
        if(cachedPremium == false){
            Logger.log("shouldShowAds false: cached Premium User")
            return@withContext false
        }

        // A lookup failure shows ads. Success with premium true caches false and returns false,
        // and success with premium false returns true.
        return@withContext when(val premiumResult = purchasesProvider.getPremiumStatus()){
            is Success -> {
                val isPremium = premiumResult.value
                if(isPremium){
                    cachedPremium = false
                }
                !isPremium
            }
            is Failure -> true
        }
    }

    companion object
}
