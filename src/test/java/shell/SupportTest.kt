/*
 * Opens SupportActivity and checks the target each contact option starts. Which contact card shows
 * depends on the installed packages when the activity is created. Without "com.whatsapp", the
 * messaging card is gone and e-mail goes through a chooser. With it, a fresh activity hides the
 * e-mail card and the second option opens a link.
 */
package shell

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import androidx.core.content.IntentCompat
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/** J17: the support options start the e-mail, WhatsApp and web intents. */
@RunWith(RobolectricTestRunner::class)
class SupportTest : AppTest() {

    /**
     * Idling runs the work that setup posted, so the card visibility is final before any check.
     */
    private fun open() = Robolectric.buildActivity(SupportActivity::class.java).setup().get().also { idleMainLooper() }

    /**
     * The started intent is removed as it is returned, so each option is checked against only its
     * own intent.
     */
    private fun SupportActivity.click(id: Int): Intent {
        requireViewById<View>(id).performClick()
        idleMainLooper()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun optionsStartTheirIntents() {
        var support = open()
        assertEquals(View.GONE, support.requireViewById<View>(R.id.supportWhatsappCv).visibility)
        val chooser = support.click(R.id.thirdOption)
        // The e-mail intent is the one wrapped in the chooser, not the chooser itself.
        val email = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf("support@app.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("https://gonctd.com", support.click(R.id.fourthOption).dataString)
        assertEquals("https://www.sdmts.com", support.click(R.id.fifthOption).dataString)
        assertEquals("https://www.flagshipsd.com/cruises/coronado-ferry", support.click(R.id.firstOption).dataString)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        // A new activity is opened because the first one chose its cards before the install.
        support = open()
        assertEquals(View.GONE, support.requireViewById<View>(R.id.supportEmailCv).visibility)
        // Only the link's prefix is compared. The text parameter that follows is not checked.
        assertTrue(support.click(R.id.secondOption).dataString!!.startsWith("https://wa.me/15550000000?text="))
    }
}
