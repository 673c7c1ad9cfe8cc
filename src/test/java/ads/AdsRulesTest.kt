package ads

import adsconfig.SimpleAdsConfiguration
import adsprovider.AdsProvider
import android.os.Looper
import auth.Authenticator
import com.alrofen.ads.lib.dependencies.AdmobAppOpenAdsProvider
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Purchases
import d6.BannerAdsProvider
import gdpr.dependencies.GdprProvider
import java.time.Duration
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import result.Success
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class AdsRulesTest : AppTest() {

    @After
    fun unpaid() {
        Purchases.testingActiveEntitlement = null
    }

    private fun signIn(): String = runBlocking {
        koinGet<Authenticator>().run { signInAnonymously() as Success; getUserId() }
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
        Purchases.testingActiveEntitlement = EntitlementInfo("premium", true, true, Date(), Date(), null, "premium_monthly")
        signIn()
        assertFalse(awaitOnIo { koinGet<ads.AdsConfigProvider>().getAdsConfiguration() }.showAds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(koinGet<BannerAdsProvider>().adViewFlow.value)
        assertFalse((koinGet<AdsProvider>() as AdmobAppOpenAdsProvider).hasValidCachedAd())
    }

    @Test
    fun theConsentNoticeIsPendingUntilSeen() = runBlocking {
        val gdpr = koinGet<GdprProvider>()
        val uid = UUID.randomUUID().toString()
        assertTrue(gdpr.shouldShowGdprNotice(uid))
        gdpr.updateThirdPartyConsent(uid, false)
        assertTrue(gdpr.shouldShowGdprNotice(uid))
        gdpr.saveGdprNoticeSeen(uid)
        assertFalse(gdpr.shouldShowGdprNotice(uid))
        assertFalse(gdpr.retrieveUserConsentData(uid).thirdPartyConsent)
    }
}
