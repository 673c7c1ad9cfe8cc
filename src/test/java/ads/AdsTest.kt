/*
 * Follows the banner and app-open ads of a newly signed-in user. The banner is requested as
 * non-personalised and is not refreshed while the app is in the background. An app-open ad is
 * shown on a return to the foreground only if the stored last-shown time is more than six hours
 * old. The test tells whether an ad was shown by setting and reading that time in
 * AdsLocalDataStorageProvider.
 */
package ads

import adsprovider.AdsLocalDataStorageProvider
import adsprovider.AdsProvider
import adsprovider.BannerAdsProvider
import androidx.lifecycle.ProcessLifecycleOwner
import com.alrofen.ads.lib.dependencies.AdmobAppOpenAdsProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.torravel.purchases.lib.ui.PurchasesActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    /**
     * The process lifecycle outlives a test's app here (one per device process): the activities
     * other tests left started would keep this app from coming to the foreground.
     */
    private fun noActivityStarted() = ProcessLifecycleOwner::class.java.run {
        val owner = ProcessLifecycleOwner.get()
        // Zeroed counters, with pause and stop marked as already sent, make the owner treat the
        // next started activity as a move to the foreground.
        listOf("startedCounter", "resumedCounter").forEach { getDeclaredField(it).apply { isAccessible = true }.setInt(owner, 0) }
        listOf("pauseSent", "stopSent").forEach { getDeclaredField(it).apply { isAccessible = true }.setBoolean(owner, true) }
    }

    @Test
    fun appOpenAdOnForegroundAtMostEverySixHoursAndNonPersonalisedBanner() {
        noActivityStarted()
        signIn()
        val appOpen = koinGet<AdsProvider>() as AdmobAppOpenAdsProvider
        val banner = koinGet<BannerAdsProvider>()
        waitUntil { appOpen.hasValidCachedAd() && banner.adViewFlow.value != null }
        val extras = banner.adViewFlow.value!!.lastAdRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!
        // AdMob reads npa set to "1" as a request for non-personalised ads.
        assertEquals("1", extras.getString("npa"))
        // In the background the banner is not refreshed.
        idleFor(1)
        val shownBanner = banner.adViewFlow.value
        idleFor(61)
        assertSame(shownBanner, banner.adViewFlow.value)

        val storage = koinGet<AdsLocalDataStorageProvider>()
        val fiveHoursAgo = System.currentTimeMillis() - Duration.ofHours(5).toMillis()
        storage.lastShownTimeMillis = fiveHoursAgo
        val screen = Robolectric.buildActivity(PurchasesActivity::class.java).setup()
        idleMainLooper()
        // Five hours is under the six-hour limit, so the move to the foreground shows no ad and
        // the stored time stays as it was set.
        assertEquals(fiveHoursAgo, storage.lastShownTimeMillis)

        storage.lastShownTimeMillis = System.currentTimeMillis() - Duration.ofHours(7).toMillis()
        screen.pause().stop()
        idleFor(1)
        screen.start().resume()
        idleMainLooper()
        // Seven hours ago is past the limit, so after stop and start the ad is shown and the
        // stored time moves to within the last 60,000 ms.
        assertTrue(System.currentTimeMillis() - storage.lastShownTimeMillis < 60_000)
    }
}
