package lists

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListRulesTest {

    private fun route(humanId: String, name: String) = UnivRoute(3, "MTS_$humanId", humanId, "E71C20", name, emptyList())
    private fun stop(code: String, name: String) = UnivUiStop(UnivStop("MTS_$code", code, name, "32.7", "-117.1"), UnivAgencyAndType("MTS", 3), emptyList())

    @Test
    fun routesSortByNumberThenByText() {
        val sorted = listOf("992", "Blue", "7", "215", "Airport").map { route(it, it) }.sortedWith(RouteSorter())
        assertEquals(listOf("7", "215", "992", "Airport", "Blue"), sorted.map { it.humanId })
    }

    @Test
    fun stopsSortByNameIgnoringCaseThenByCode() {
        val sorted = listOf(stop("3", "old town"), stop("1", "Old Town"), stop("2", "Balboa")).sortedWith(StopsFocusComparator())
        assertEquals(listOf("2", "1", "3"), sorted.map { it.stop.humanId })
    }

    @Test
    fun suggestionsContainTheTypedTextIgnoringCaseInComparatorOrder() {
        val routes = arrayOf(route("992", "The Flyer"), route("215", "Rapid Downtown"), route("7", "Downtown - City Heights"))
        val adapter = AutoCompleteAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, routes,
            { view, r -> view.apply { (this as TextView).text = r.name } }, { "${it.humanId} - ${it.name}" }, RouteSorter())
        fun suggest(text: String): List<String> {
            var done = false
            adapter.filter.filter(text) { done = true }
            while (!done) shadowOf(Looper.getMainLooper()).idle()
            return (0 until adapter.count).map { adapter.getItem(it).humanId }
        }
        assertEquals(listOf("7", "215"), suggest("DOWNTOWN"))
        assertEquals(listOf("7", "215", "992"), suggest(""))
        val row = adapter.getView(0, null, FrameLayout(RuntimeEnvironment.getApplication())) as TextView
        assertEquals("Downtown - City Heights", row.text.toString())
        assertEquals(emptyList<String>(), suggest("trolley"))
        assertEquals("992 - The Flyer", adapter.filter.convertResultToString(routes[0]))
    }
}
