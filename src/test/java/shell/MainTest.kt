/*
 * Covers start-up through the main screen. On a first start, the bottom bar stays invisible until
 * the consent notice is accepted, and the acceptance is stored as third-party consent for the
 * signed-in user. Returning users go straight to the tabs. Each tab hides the home fragment, and
 * the share button sends the store link. A local HTTP server plays the update service, so the
 * update snackbar shows.
 */
package shell

import android.content.Intent
import android.view.View
import androidx.core.content.IntentCompat
import auth.Authenticator
import com.sun.net.httpserver.HttpServer
import com.torravel.sandiegotrolleybus.R
import gdpr.dependencies.GdprProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** J1, J19, J2, J21, J3: start-up gate and consent dialog, bottom tabs, share tab, update snackbar. */
@RunWith(RobolectricTestRunner::class)
class MainTest : ShellTest() {

    @Test
    fun firstStartAsksConsentThenShowsTheTabs() {
        val main = launch()
        // The bar is INVISIBLE rather than GONE while the gate has not passed.
        assertEquals(View.INVISIBLE, main.requireViewById<View>(R.id.bottomBar).visibility)
        waitUntil("consent notice") { main.supportFragmentManager.findFragmentByTag("gdprNotice")?.view != null }
        val notice = main.supportFragmentManager.findFragmentByTag("gdprNotice")!!
        notice.requireView().requireViewById<View>(R.id.gdprAcceptBt).performClick()
        main.launchReady()
        assertTrue(main.supportFragmentManager.findFragmentByTag("HomeTab")!!.isVisible)
        // The consent is read back through GdprProvider for the current user, so this checks what
        // was saved, not only what the screen showed.
        assertTrue(runBlocking { koinGet<GdprProvider>().retrieveUserConsentData(koinGet<Authenticator>().getUserId()).thirdPartyConsent })
    }

    @Test
    fun tabsSwitchFragmentsAndShareSendsTheStoreLink() {
        returningUser()
        val main = launch().launchReady()
        val fragments = main.supportFragmentManager
        val bar = main.requireViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomBar)
        for ((item, tag) in listOf(R.id.tab_admin to "AdminTab", R.id.tab_premium to "PremiumTab", R.id.tab_share to "ShareTab")) {
            bar.selectedItemId = item
            waitUntil(tag) { fragments.findFragmentByTag(tag)?.isVisible == true }
            // Switching tabs hides the home fragment rather than removing it.
            assertTrue(fragments.findFragmentByTag("HomeTab")!!.isHidden)
        }
        main.click(R.id.shareBt)
        val chooser = shadowOf(main).nextStartedActivity
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        val send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.torravel.sandiegotrolleybus"))
    }

    @Test
    fun newerVersionShowsTheUpdateSnackbar() {
        val update = """{"do": false, "gp": true, "web": false, "p": "com.torravel.sandiegotrolleybus", "vc": 107, "fuvc": 1, "furl": "", "wurl": "", "v": 1}"""
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            // A response length of 0 makes the server send a chunked body of any size.
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(update.toByteArray()) } }
            start()
        }
        // The property is set before launch, so the updater reads from the local server.
        GlobalContext.get().setProperty("updater_base_url", "http://localhost:${server.address.port}/")
        returningUser()
        val main = launch().launchReady()
        waitUntil("update snackbar") { texts(main.window.decorView).contains(main.getString(R.string.main_update_available)) }
        // The server is stopped only after the wait succeeds. A timeout leaves it running.
        server.stop(0)
    }
}
