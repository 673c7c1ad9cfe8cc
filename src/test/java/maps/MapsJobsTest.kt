/*
 * Drives the map screens of a signed-in user. The stops map shows a stop's routes in its info
 * window and hands the clicked stop to the host. The trip shapes map draws the Sprinter and
 * Coaster lines and hides stops when zoomed out. A route screen leads from posters to shapes to a
 * stop, and a stop screen lists departures and toggles the favourite. Maps are read through
 * googleMapOf, and awaitValue waits for its block to give a value.
 */
package maps

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.config.TransitConfigProvider.Companion.mtsTrolleyType
import app.config.TransitConfigProvider.Companion.nctdCoasterType
import app.config.TransitConfigProvider.Companion.nctdSprinterType
import app.transit.data.TransitRouteRepository
import app.ui.stopsmap.StopsMapWithTripShapesFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torravel.sandiegotrolleybus.R
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import items.FooterItem
import items.RealTimeItem
import items.RealTimesImageItem
import items.ScheduledItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import posters.RouteTripPostersFragment
import result.Success
import shapes.RouteTripShapesFragment
import stoptimes.StopRouteTimesFragment
import testing.AppTest
import ui.stopsmap.StopsMapFragment
import ui.timeline.TimelineAdapter

@RunWith(RobolectricTestRunner::class)
class MapsJobsTest : AppTest() {

    @Test
    fun j9StopsMapShowsTheStopsAndOpensOne() {
        signIn()
        val fragment = StopsMapFragment.newInstance(listOf(mtsTrolleyType), 32.7058f, -117.1535f, 14f, 50_000f)
        val host = hostMap(fragment)
        val map = googleMapOf(fragment, R.id.map_fragment)
        // Stop markers appear after the map is up, so the marker is awaited by the stop id in its
        // tag.
        val marker = awaitValue { map.markers.firstOrNull { it.tag.stopId == "MTS_75103" } }
        marker.showInfoWindow()
        val window = map.infoWindowView!!
        val chips = window.requireViewById<ChipGroup>(R.id.routesChipGroup).children.map { (it as Chip).text.toString() }
        // The info window's chips list the routes serving the stop, in this order.
        assertEquals(listOf("510", "520", "530"), chips.toList())
        window.performClick()
        idleMainLooper()
        // A click on the info window passes exactly this one stop to the host.
        assertEquals("MTS_75103", host.selected.single().stop.agencyAndIdString)
    }

    @Test
    fun j10TripShapesMapDrawsSprinterAndCoaster() {
        signIn()
        val fragment = StopsMapWithTripShapesFragment.newInstance(listOf(nctdSprinterType, nctdCoasterType), 33.1952f, -117.3797f, 14f, 50_000f)
        hostMap(fragment)
        val map = googleMapOf(fragment, R.id.map)
        val lines = awaitValue { map.polylines.takeIf { it.isNotEmpty() } }
        // Four polylines in all, drawn in exactly the two colours checked next.
        assertEquals(4, lines.size)
        assertEquals(setOf(Color.parseColor("#6F2C91"), Color.parseColor("#0B3C77")), lines.map { it.color }.toSet())
        assertTrue(map.markers.map { it.tag.stopId }.containsAll(listOf("NCTD_40001", "NCTD_40016", "NCTD_30001", "NCTD_30008")))
        // Fitted to both lines the camera is at zoom 12 or less: stops stay hidden until zoomed in.
        idleMainLooper()
        assertTrue(map.cameraPosition.zoom <= 12f && map.markers.none { it.isVisible })
        map.moveCamera(CameraUpdateFactory.zoomTo(12.5f))
        idleMainLooper()
        // At 12.5 every marker shows, so the hiding cut-off lies above 12 and at most at 12.5.
        assertTrue(map.markers.all { it.isVisible })
    }

    @Test
    fun j11RouteScreenShowsPostersThenShapesThenAStop() {
        signIn()
        val activity = startedBy<DefaultSecondLevelActivity> {
            DefaultSecondLevelActivity.startRouteTripPosters(it, R.style.NctdCoasterRailSprinterTramTheme, UnivAgencyAndId("NCTD_399"), 0)
        }
        val posters = activity.shown<RouteTripPostersFragment>("ShowRouteTripPostersTag").requireView()
        // The poster image is awaited first; the shapes button is clicked only once it is shown.
        awaitValue { posters.requireViewById<ImageView>(R.id.posterIv).drawable }
        awaitValue { posters.requireViewById<View>(R.id.shapesButton).takeIf { it.isShown } }.performClick()
        val shapes = activity.shown<RouteTripShapesFragment>("ShowRouteTripShapesTag")
        val map = googleMapOf(shapes, R.id.routeMap)
        val stop = awaitValue { map.markers.firstOrNull { it.tag.stopId == "NCTD_40009" } }
        // This route's shapes map holds two polylines.
        assertEquals(2, map.polylines.size)
        stop.showInfoWindow()
        map.infoWindowView!!.performClick()
        val stopScreen = activity.shown<StopRouteTimesFragment>("ShowStopRouteTimesTag").requireView()
        // The stop screen opened from the info window names the stop with the marker's title.
        assertEquals(stop.title, stopScreen.requireViewById<TextView>(R.id.stopNameTv).text.toString())
    }

    @Test
    fun j12StopScreenShowsDeparturesAndTogglesTheFavourite() {
        signIn()
        // Fetched straight from the repository to get the UnivUiStop that the screen is started
        // with; the cast throws if the fetch did not succeed.
        val stops = runBlocking { koinGet<TransitRouteRepository>().fetchStops(mtsTrolleyType) as Success }.value
        val activity = startedBy<DefaultSecondLevelActivity> {
            DefaultSecondLevelActivity.startStopRouteTimes(it, R.style.MtsTrolleyTheme, stops.single { s -> s.stop.agencyAndIdString == "MTS_75103" })
        }
        val screen = activity.shown<StopRouteTimesFragment>("ShowStopRouteTimesTag").requireView()
        val adapter = screen.requireViewById<RecyclerView>(R.id.timelineRv).adapter as TimelineAdapter
        // Waits until the timeline holds a FooterItem, then expects real-time, real-time image and
        // scheduled items among the items.
        val items = awaitValue { adapter.items.takeIf { FooterItem in it } }
        assertTrue(items.any { it is RealTimeItem } && items.any { it is RealTimesImageItem } && items.any { it is ScheduledItem })
        val favorite = screen.requireViewById<Button>(R.id.favoriteButton)
        // The stop starts as a non-favourite: the first click makes it one, so the label offers
        // removal, and the second click brings back the add label.
        listOf("Remove from favourites", "Add to favourites").forEach { expected ->
            favorite.performClick()
            assertEquals(expected, awaitValue { favorite.text.toString().takeIf { it == expected } })
        }
    }
}
