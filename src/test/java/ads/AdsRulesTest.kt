/*
 * Checks which ads configuration AdsConfigProvider gives a signed-in user. Ads are personalised
 * only after third-party consent is granted through GdprProvider. A user with the premium
 * entitlement gets no ads, no banner and no cached app-open ad. Calls that wait on purchases go
 * through awaitOnIo, and the entitlement is cleared after each test.
 */
package ads

import adsconfig.SimpleAdsConfiguration
import adsprovider.AdsProvider
import adsprovider.BannerAdsProvider
import com.alrofen.ads.lib.dependencies.AdmobAppOpenAdsProvider
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Purchases
import gdpr.dependencies.GdprProvider
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class AdsRulesTest : AppTest() {

    @After
    fun unpaid() {
        // Cleared after each test so that a premium entitlement set in one test does not make the
        // user of another test premium.
        Purchases.testingActiveEntitlement = null
    }

    /** Runs [block] on IO while the main looper runs, as the purchases callbacks come on it. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> awaitOnIo(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        // Polls for completion instead of blocking the main thread, so callbacks posted to the
        // main looper can still run; await then returns the value or rethrows the block's
        // exception.
        waitUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    @Test
    fun adsArePersonalisedOnlyWithThirdPartyConsent() {
        val uid = signIn()
        val ads = koinGet<ads.AdsConfigProvider>()
        assertEquals(SimpleAdsConfiguration(showAds = true, testMode = true, showPersonalized = false), awaitOnIo { ads.getAdsConfiguration() })
        runBlocking { koinGet<GdprProvider>().updateThirdPartyConsent(uid, true) }
        assertEquals(SimpleAdsConfiguration(showAds = true, testMode = true, showPersonalized = true), awaitOnIo { ads.getAdsConfiguration() })
    }

    @Test
    fun premiumUsersGetNoAds() {
        Purchases.testingActiveEntitlement = EntitlementInfo("premium", true, null, "premium_monthly")
        signIn()
        assertFalse(awaitOnIo { koinGet<ads.AdsConfigProvider>().getAdsConfiguration() }.showAds)
        // Lets the providers run before the checks that nothing was loaded; checked at once, an
        // empty banner or cache would prove nothing.
        idleFor(1)
        assertNull(koinGet<BannerAdsProvider>().adViewFlow.value)
        assertFalse((koinGet<AdsProvider>() as AdmobAppOpenAdsProvider).hasValidCachedAd())
    }
}
