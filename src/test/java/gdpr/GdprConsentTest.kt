/*
 * Grants third-party consent for a signed-in user, then checks the settings screen. The switch
 * starts checked, a click on it withdraws the stored consent, and the privacy link opens a page
 * ending in Privacy_Policy.html.
 */
package gdpr

import android.view.View
import android.widget.CompoundButton
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.torravel.sandiegotrolleybus.R
import gdpr.dependencies.GdprProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/** J19's settings screen; the consent dialog runs in MainTest's first start. */
@RunWith(RobolectricTestRunner::class)
class GdprConsentTest : AppTest() {

    @Test
    fun settingsChangeTheStoredConsentAndOpenThePrivacyPolicy() {
        val uid = signIn()
        val gdpr = koinGet<GdprProvider>()
        runBlocking { gdpr.updateThirdPartyConsent(uid, true) }
        val settings = Robolectric.buildActivity(GdprSettingsActivity2::class.java).setup().get()
        val thirdParty = settings.requireViewById<CompoundButton>(R.id.gdprThirdPartySwitch)
        // The checked state is read only after the switch turns enabled.
        waitUntil { thirdParty.isEnabled }
        assertTrue(thirdParty.isChecked)
        thirdParty.performClick()
        // The stored value is polled, as the test does not wait on the save that the click starts.
        waitUntil { runBlocking { !gdpr.retrieveUserConsentData(uid).thirdPartyConsent } }

        settings.requireViewById<View>(R.id.gdprPrivacyTv).performClick()
        assertTrue(shadowOf(settings).nextStartedActivity.dataString!!.endsWith("/Privacy_Policy.html"))
    }
}
