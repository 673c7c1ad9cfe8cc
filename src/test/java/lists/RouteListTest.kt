/*
 * Opens the Routes tab of the trolley section and checks that its three routes are listed. A
 * search suggests only the matching route and opens the chosen one, and a list row opens its
 * route. A failed load shows a retry view, which reloads once a user is signed in again.
 */
package lists

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.mtstrolley.MtsTrolleySectionActivity
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class RouteListTest : AppTest() {

    /** The trolley section on its Routes tab, and that tab's view. */
    private fun openRoutes(beforeRoutesTab: () -> Unit = {}): Pair<MtsTrolleySectionActivity, View> {
        val activity = startedBy<MtsTrolleySectionActivity>(MtsTrolleySectionActivity::start)
        // Runs after the section starts and before the Routes tab is selected, so a test can
        // change state just before that tab loads.
        beforeRoutesTab()
        activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.tab_lines
        idleMainLooper()
        return activity to activity.supportFragmentManager.findFragmentByTag("RoutesListTab")!!.requireView()
    }

    @Test
    fun routesOfTheSectionAreListedSearchedAndOpened() {
        signIn()
        val (activity, routes) = openRoutes()
        val list = routes.requireViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the routes") { list.adapter!!.itemCount == 3 }
        assertTrue(texts(list).containsAll(listOf("510", "UC San Diego Blue Line", "520", "530")))

        routes.requireViewById<View>(R.id.searchFab).performClick()
        val search = routes.requireViewById<AutoCompleteTextView>(R.id.lineAcet)
        search.setText("orange")
        // Only route 520 is expected for "orange"; the suggestions fill in after filtering, so
        // they are waited for.
        waitUntil("the suggestion") { search.adapter?.count == 1 }
        assertEquals("520", (search.adapter.getItem(0) as UnivRoute).humanId)
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Pressing Done on text that is not a picked suggestion shows this toast.
        assertEquals("Selecciona una línea entre las sugeridas", ShadowToast.getTextOfLatestToast())

        // Picks suggestion 0 by calling the item listener directly, with a null parent and view.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        idleMainLooper()
        val routeScreen = shadowOf(activity).nextStartedActivity
        assertEquals(DefaultSecondLevelActivity::class.java.name, routeScreen.component!!.className)
        assertEquals("MTS_520", routeScreen.getStringExtra("route_id"))
        assertEquals(R.style.MtsTrolleyTheme, routeScreen.getIntExtra("theme_res_id", 0))

        // Row 0 is route 510, so a click on it opens MTS_510.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleMainLooper()
        assertEquals("MTS_510", shadowOf(activity).nextStartedActivity.getStringExtra("route_id"))
    }

    /** Without a user the backend is not asked: the load fails. */
    @Test
    fun failedLoadShowsRetryWhichReloads() {
        signIn()
        // Signs out after the section starts but before the Routes tab loads, so that load runs
        // without a user.
        val routes = openRoutes { FirebaseAuth.getInstance().signOut() }.second
        val retry = routes.requireViewById<View>(R.id.sharedRetryRoot)
        waitUntil("the retry view") { retry.isShown }
        // Signs in again before the retry, so that the reload can reach the backend.
        signIn()
        routes.requireViewById<View>(R.id.retryButton).performClick()
        val list = routes.requireViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the routes") { list.adapter!!.itemCount == 3 }
        assertFalse(retry.isShown)
    }
}
