package gdpr

import ads.waitUntil
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import auth.Authenticator
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.torravel.sandiegotrolleybus.R
import gdpr.dependencies.GdprProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import result.Success
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class GdprConsentTest : AppTest() {

    /** Hosts the notice as MainActivity does. */
    class Host : AppCompatActivity(), GdprConsentFragment.GdprListener {
        var calledBack = false
        override fun onGdprDialogDismissed() {
            calledBack = true
        }
    }

    @Test
    fun acceptingStoresConsentAndTheSettingsChangeIt() = runBlocking {
        val authenticator = koinGet<Authenticator>()
        authenticator.signInAnonymously() as Success
        val uid = authenticator.getUserId()
        val gdpr = koinGet<GdprProvider>()
        assertTrue(gdpr.shouldShowGdprNotice(uid))

        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        GdprConsentFragment.getInstance().show(host.supportFragmentManager, "gdprNotice")
        idleMainLooper()
        val notice = host.supportFragmentManager.findFragmentByTag("gdprNotice") as DialogFragment
        notice.requireView().requireViewById<View>(R.id.gdprAcceptBt).performClick()
        waitUntil { host.calledBack }
        assertFalse(gdpr.shouldShowGdprNotice(uid))
        assertTrue(gdpr.retrieveUserConsentData(uid).thirdPartyConsent)

        val settings = Robolectric.buildActivity(GdprSettingsActivity2::class.java).setup().get()
        val thirdParty = settings.requireViewById<CompoundButton>(R.id.gdprThirdPartySwitch)
        waitUntil { thirdParty.isEnabled }
        assertTrue(thirdParty.isChecked)
        thirdParty.performClick()
        waitUntil { runBlocking { !gdpr.retrieveUserConsentData(uid).thirdPartyConsent } }

        settings.requireViewById<View>(R.id.gdprPrivacyTv).performClick()
        assertTrue(shadowOf(settings).nextStartedActivity.dataString!!.endsWith("/Privacy_Policy.html"))
    }
}
