/*
 * Checks the ordering and filtering rules of the lists on plain MTS routes and stops built in the
 * test. Routes sort by number, then by text, and stops by name ignoring case, then by code.
 * Auto-complete suggestions are filtered by the typed text and come in comparator order.
 */
package lists

import app.comparators.StopsFocusComparator
import app.sorting.RouteSorter
import com.alrofen.transit.shared.lib.ui.AutoCompleteAdapter
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivStop
import com.torravel.univ.domain.entities.UnivUiStop
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AppTest.Companion.waitUntil

@RunWith(RobolectricTestRunner::class)
class ListRulesTest {

    private fun route(humanId: String, name: String) = UnivRoute(3, "MTS_$humanId", humanId, "E71C20", name, emptyList())
    private fun stop(code: String, name: String) = UnivUiStop(UnivStop("MTS_$code", code, name, "32.7", "-117.1"), UnivAgencyAndType("MTS", 3), emptyList())

    @Test
    fun routesSortByNumberThenByText() {
        // Numeric ids sort by value, so 7 comes before 215, whereas as text "215" would come
        // first; ids that are not numbers follow in text order.
        val sorted = listOf("992", "Blue", "7", "215", "Airport").map { route(it, it) }.sortedWith(RouteSorter())
        assertEquals(listOf("7", "215", "992", "Airport", "Blue"), sorted.map { it.humanId })
    }

    @Test
    fun stopsSortByNameIgnoringCaseThenByCode() {
        // "old town" and "Old Town" tie when case is ignored, so their codes 1 and 3 decide the
        // order.
        val sorted = listOf(stop("3", "old town"), stop("1", "Old Town"), stop("2", "Balboa")).sortedWith(StopsFocusComparator())
        assertEquals(listOf("2", "1", "3"), sorted.map { it.stop.humanId })
    }

    @Test
    fun suggestionsContainTheTypedTextIgnoringCaseInComparatorOrder() {
        val routes = arrayOf(route("992", "The Flyer"), route("215", "Rapid Downtown"), route("7", "Downtown - City Heights"))
        val adapter = AutoCompleteAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, routes,
            { view, _ -> view }, { "${it.humanId} - ${it.name}" }, RouteSorter())
        fun suggest(text: String): List<String> {
            var done = false
            // An Android Filter finishes on a worker thread; the listener sets done so the test
            // can wait for the results.
            adapter.filter.filter(text) { done = true }
            waitUntil { done }
            return (0 until adapter.count).map { adapter.getItem(it).humanId }
        }
        assertEquals(listOf("7", "215"), suggest("DOWNTOWN"))
        // Empty text keeps every route, ordered by RouteSorter.
        assertEquals(listOf("7", "215", "992"), suggest(""))
        assertEquals(emptyList<String>(), suggest("trolley"))
    }
}
