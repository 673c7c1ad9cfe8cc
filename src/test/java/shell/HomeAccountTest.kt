/*
 * Launches MainActivity as a returning user and checks where each control leads. ShellTest.click
 * idles the main looper, so the intent a click starts is already recorded. nextStartedActivity
 * removes that intent, so each assertion sees only the intent from its own click. Sign-in is
 * walked by hand: the test builds the SignInActivity that was started, then the picker that
 * activity starts for a result, and feeds the picker's result back.
 */
package shell

import android.view.View
import android.widget.TextView
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.alrofen.transit.shared.lib.ui.SignInActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.DataSourcesActivity
import com.torravel.sandiegotrolleybus.app.ui.SupportActivity
import com.torravel.sandiegotrolleybus.app.ui.mtsbus.MtsBusSectionActivity
import com.torravel.sandiegotrolleybus.app.ui.mtstrolley.MtsTrolleySectionActivity
import com.torravel.sandiegotrolleybus.app.ui.nctdbus.NctdBusSectionActivity
import com.torravel.sandiegotrolleybus.app.ui.nctdsprinterandcoaster.NctdSprinterAndCoasterActivity
import com.torravel.univ.lib.ui.allfavs.AllFavsActivity
import com.torravel.weathersubmodule.lib.ui.WeatherHolderActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J4, J16: the Home tab's buttons and weather widget, the Account tab's header and menu. */
@RunWith(RobolectricTestRunner::class)
class HomeAccountTest : ShellTest() {

    @Test
    fun homeButtonsOpenTheSectionsAndTheWidgetTheWeather() {
        returningUser()
        val main = launch().launchReady()
        val screens = listOf(
            R.id.mtsBusBt to MtsBusSectionActivity::class, R.id.mtsTrolleyBt to MtsTrolleySectionActivity::class,
            R.id.nctdBusBt to NctdBusSectionActivity::class, R.id.sprinterBt to NctdSprinterAndCoasterActivity::class,
            R.id.coasterBt to NctdSprinterAndCoasterActivity::class, R.id.allFavsBt to AllFavsActivity::class,
        )
        for ((button, screen) in screens) {
            main.click(button)
            assertEquals(screen.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The widget is clicked only once a temperature ending in a degree sign shows, which means
        // the weather has loaded.
        waitUntil("temperatures") { main.requireViewById<TextView>(R.id.tempMax).text.endsWith("°") }
        main.click(R.id.weatherMiniWidgetCl)
        assertEquals(WeatherHolderActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun accountHeaderSignsInAndTheMenuOpensItsScreens() {
        returningUser()
        val main = launch().launchReady()
        val bar = main.requireViewById<BottomNavigationView>(R.id.bottomBar)
        bar.selectedItemId = R.id.tab_admin
        // Switching to the account tab is asynchronous, so the test waits for the sign-in label
        // anywhere in the window.
        waitUntil("signed-out header") { texts(main.window.decorView).contains(main.getString(R.string.main_sign_in)) }

        main.click(R.id.signInBt)
        val signIn = started<SignInActivity>(nextStarted())
        val picker = shadowOf(signIn).nextStartedActivityForResult
        val account = started<android.app.Activity>(picker.intent)
        // receiveResult hands the picker's result code and data to SignInActivity as if the picker
        // had returned.
        shadowOf(signIn).receiveResult(picker.intent, shadowOf(account).resultCode, shadowOf(account).resultIntent)
        // The Firebase stand-in reads no name or e-mail from the id token: the signed-in header shows the avatar.
        waitUntil("signed-in header") { main.requireViewById<View>(R.id.userPhotoIv).isShown && !main.requireViewById<View>(R.id.signInBt).isShown }

        val menu = main.requireViewById<NavigationView>(R.id.navView).menu
        val screens = listOf(
            R.id.nav_email to SupportActivity::class, R.id.nav_data_sources to DataSourcesActivity::class,
            R.id.nav_terms_privacy to GdprSettingsActivity2::class, R.id.nav_oss_licenses to OssLicensesMenuActivity::class,
        )
        for ((item, screen) in screens) {
            // Menu items may start their screen later. peekNextStartedActivity waits without
            // removing the intent, and the next line removes it.
            menu.performIdentifierAction(item, 0)
            waitUntil(screen.java.simpleName) { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(screen.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // This item starts no activity. It switches the bottom bar to the share tab.
        menu.performIdentifierAction(R.id.nav_share_app, 0)
        waitUntil("share tab") { main.supportFragmentManager.findFragmentByTag("ShareTab")?.isVisible == true }
        assertEquals(R.id.tab_share, bar.selectedItemId)
        assertEquals("1.0.6.gab28", main.requireViewById<TextView>(R.id.versionTv).text)
    }
}
