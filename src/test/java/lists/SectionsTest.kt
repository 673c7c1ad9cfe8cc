/*
 * Starts each of the four section screens for a signed-in user and checks that it opens on its
 * favourites tab with its own title. It then checks that the Routes tab, titled Lines, and the map
 * tab each replace the tab shown before, and that the map tab hides the action bar.
 */
package lists

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.mtsbus.MtsBusSectionActivity
import com.torravel.sandiegotrolleybus.app.ui.mtstrolley.MtsTrolleySectionActivity
import com.torravel.sandiegotrolleybus.app.ui.nctdbus.NctdBusSectionActivity
import com.torravel.sandiegotrolleybus.app.ui.nctdsprinterandcoaster.NctdSprinterAndCoasterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class SectionsTest : AppTest() {

    private fun View.bottomNavigation(): BottomNavigationView? =
        this as? BottomNavigationView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).bottomNavigation() } }

    @Test
    fun sectionsOpenOnNextAndSwitchToRoutesAndMap() {
        signIn()
        // Each entry gives the section's start function, its title on the favourites tab and the
        // id of its map tab, which differs for the bus sections.
        listOf<Triple<(Context) -> Unit, String, Int>>(
            Triple(MtsBusSectionActivity::start, "Next bus", R.id.tab_bus_stops_map),
            Triple(MtsTrolleySectionActivity::start, "Next trolley", R.id.tab_stops_map),
            Triple(NctdBusSectionActivity::start, "Next bus", R.id.tab_bus_stops_map),
            Triple(NctdSprinterAndCoasterActivity::start, "Next train", R.id.tab_stops_map),
        ).forEach { (start, nextTitle, mapTab) ->
            val activity = startedBy<AppCompatActivity>(start)
            // True only for a fragment with that tag that is added, not hidden and not detached; a
            // missing fragment gives false.
            fun shown(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)?.run { isAdded && !isHidden && !isDetached } == true
            val bar = activity.supportActionBar!!
            assertTrue(shown("FavoritesTab"))
            assertEquals(nextTitle, bar.title)

            val tabs = activity.window.decorView.bottomNavigation()!!
            tabs.selectedItemId = R.id.tab_lines
            idleMainLooper()
            assertTrue(shown("RoutesListTab"))
            assertFalse(shown("FavoritesTab"))
            assertEquals("Lines", bar.title)

            tabs.selectedItemId = mapTab
            idleMainLooper()
            assertTrue(shown("StopsMapTab"))
            assertFalse(shown("RoutesListTab"))
            assertFalse(bar.isShowing)
            // Each section is finished before the next one is started.
            activity.finish()
        }
    }
}
