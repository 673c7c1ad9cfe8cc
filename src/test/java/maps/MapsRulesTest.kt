/*
 * Robolectric tests drive the stops map, the route posters view model and the stop-times screen,
 * and a plain JUnit class checks how timelineOf builds a stop's timeline. The map tests host
 * StopsMapFragment in MapHost, take its map with googleMapOf and wait with awaitValue until
 * markers or views reach the expected state. signIn is what gives later loads a user. TimelineTest
 * builds schedule and real-time fixtures relative to one fixed instant. It flattens the resulting
 * items into strings with rows so that a whole timeline compares in one assertion.
 */
package maps

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.config.TransitConfigProvider.Companion.mtsTrolleyType
import app.config.TransitConfigProvider.Companion.nctdSprinterType
import app.favorites.RouteTripPostersViewModel
import app.transit.data.RoutePostersFetcher
import app.transit.model.RouteType
import com.google.android.gms.maps.model.LatLng
import com.torravel.sandiegotrolleybus.R
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivRealTimeArrivalData
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivStop
import com.torravel.univ.domain.entities.UnivStopInRouteRealTimes
import com.torravel.univ.domain.entities.UnivStopInRouteScheduledTimes
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import items.BaseItem
import items.EmptyItem
import items.ErrorItem
import items.FooterItem
import items.HeaderItem
import items.NoRealTimesItem
import items.NoScheduleItem
import items.RealTimeItem
import items.RealTimesImageItem
import items.ScheduledItem
import items.SeparatorItem
import items.timelineOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import result.Success
import stoptimes.StopRouteTimesFragment
import testing.AppTest
import ui.stopsmap.StopsMapFragment
import ui.timeline.TimelineAdapter
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The second argument joins agency and id with an underscore, the form the schedule and realTimes
 * fixtures give their route ids, such as "MTS_510".
 */
private fun route(agency: String, id: String, type: Int = 0) = UnivRoute(type, "${agency}_$id", id, "0071BC", "Line $id", emptyList())

@RunWith(RobolectricTestRunner::class)
class MapsRulesTest : AppTest() {

    @Test
    fun stopsMapRetriesAfterAnErrorAndOpensAtZoom13WithZoomGestures() {
        // The last argument is the distance in metres that the recenter test sets to 1. Here it is
        // 50 km, and no location permission is granted.
        val fragment = StopsMapFragment.newInstance(listOf(mtsTrolleyType), 32.7058f, -117.1535f, 12f, 50_000f)
        val host = hostMap(fragment)
        val map = googleMapOf(fragment, R.id.map_fragment)
        // No user yet, so no token: the stops fail to load.
        val retry = fragment.requireView().requireViewById<View>(R.id.sharedRetryRoot)
        // takeIf yields null while the retry view is hidden, so the wait lasts until the failed
        // load shows it.
        awaitValue { retry.takeIf { it.isVisible } }
        // Signing in before the click lets the retried load get a token.
        signIn()
        fragment.requireView().requireViewById<View>(R.id.retryButton).performClick()
        // Markers appearing show that the retry reloaded the stops, not only that the error view
        // went away.
        awaitValue { map.markers.takeIf { it.isNotEmpty() } }
        assertFalse(retry.isVisible)
        // The fragment was given zoom 12, yet the map is expected at 13.
        assertEquals(13f, map.cameraPosition.zoom)
        assertTrue(map.uiSettings.isZoomGesturesEnabled)
        // Back from the back stack the fragment has a new view and a new, empty map: the stops are drawn on it.
        host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        host.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The map is fetched again because the earlier one belonged to the destroyed view.
        val newMap = googleMapOf(fragment, R.id.map_fragment)
        awaitValue { newMap.markers.takeIf { it.isNotEmpty() } }
    }

    @Test
    fun routeWithoutPostersShowsTheError() {
        signIn()
        // The fetch succeeds with an empty list, so the Error state must come from having no
        // posters rather than from a failure.
        val noPosters = object : RoutePostersFetcher {
            override suspend fun fetchRoutePosters(route: UnivRoute) = Success(emptyList<String>())
        }
        val viewModel = RouteTripPostersViewModel(UnivAgencyAndId("NCTD_399"), RouteType.Tram, koinGet(), noPosters, koinGet())
        // Loading is filtered out, so the wait ends on the first settled state, and that state
        // must be Error.
        assertEquals(RouteTripPostersViewModel.ViewState.Error, awaitValue { viewModel.getViewState().value?.takeIf { it != RouteTripPostersViewModel.ViewState.Loading } })
    }

    @Test
    fun recenterShowsAndFollowsTheUserLocation() {
        // Permission, an enabled GPS provider and a simulated fix must all exist before the
        // fragment starts, or the map would not enable the my-location layer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.72; longitude = -117.16 })
        // Farther than 1 m from the centre: the map does not start on the user.
        val fragment = StopsMapFragment.newInstance(listOf(mtsTrolleyType), 32.7058f, -117.1535f, 14f, 1f)
        // The fix is about 0.014 degrees of latitude, roughly 1.6 km, from the given centre. That
        // is far past the 1 m limit.
        hostMap(fragment)
        val map = googleMapOf(fragment, R.id.map_fragment)
        // Idling runs the posted map setup, so the camera and the location layer are in place
        // before the checks.
        idleMainLooper()
        assertTrue(map.isMyLocationEnabled)
        // The centre reached the fragment as a Float, so the comparison allows 1e-4 degrees, about
        // 11 m.
        assertEquals(32.7058, map.cameraPosition.target.latitude, 1e-4)
        fragment.requireView().requireViewById<View>(R.id.recenterButton).performClick()
        // The user's position is expected as a single marker at the simulated latitude.
        // singleOrNull keeps waiting while there is none or more than one.
        awaitValue { map.markers.singleOrNull { it.position.latitude == 32.72 } }
        // This is an exact comparison, because the simulated location was given as doubles.
        assertEquals(LatLng(32.72, -117.16), map.cameraPosition.target)
    }

    @Test
    fun unknownStopShowsAnError() {
        signIn()
        val stop = UnivUiStop(UnivStop("NCTD_1", "1", "Stop", "33.13", "-117.2"), nctdSprinterType, listOf(route("NCTD", "399")))
        // The activity is started from the intent that startStopRouteTimes builds for this stop
        // and theme.
        val activity = startedBy<DefaultSecondLevelActivity> { DefaultSecondLevelActivity.startStopRouteTimes(it, R.style.NctdCoasterRailSprinterTramTheme, stop) }
        val screen = activity.shown<StopRouteTimesFragment>("ShowStopRouteTimesTag").requireView()
        val adapter = screen.requireViewById<RecyclerView>(R.id.timelineRv).adapter as TimelineAdapter
        // The wait ends on either finished state, a footer or an error. The list must then hold
        // only the error, so a loaded timeline fails quickly instead of hanging.
        assertEquals(listOf(ErrorItem), awaitValue { adapter.items.takeIf { FooterItem in it || ErrorItem in it } })
    }
}

/**
 * No runner is needed, because these cases only call timelineOf with values built here.
 */
class TimelineTest {
    /**
     * The clock is fixed at 10:00 local time. Schedule times count seconds from midnight, and
     * real-time offsets count from this instant.
     */
    private val now = ZonedDateTime.of(2024, 5, 6, 10, 0, 0, 0, ZoneId.of("America/Los_Angeles"))
    /**
     * The stop serves only routes 510 and 520, so fixture lines for 530 or 999 are not its routes.
     */
    private val stop = UnivUiStop(UnivStop("MTS_75103", "75103", "Stop", "32.7", "-117.1"), mtsTrolleyType, listOf(route("MTS", "510"), route("MTS", "520")))
    private val hour = 3600

    /**
     * Each pair becomes route "MTS_id" with headsign "To id" and its departure seconds.
     */
    private fun schedule(vararg lines: Pair<String, List<Int>>) =
        UnivStopRoutesScheduledTimes("MTS_75103", lines.map { (id, seconds) -> UnivStopInRouteScheduledTimes("MTS_$id", 0, "To $id", seconds) })

    /**
     * Each offset is added to now's epoch second, so 300 becomes 10:05. Every arrival carries the
     * same map.
     */
    private fun realTimes(vararg lines: Pair<String, List<Long>>) = UnivStopRoutesRealTimes("MTS_75103", lines.map { (id, inSeconds) ->
        UnivStopInRouteRealTimes("MTS_$id", 0, "To $id", inSeconds.map { UnivRealTimeArrivalData(now.toEpochSecond() + it, mapOf("d" to "250")) })
    })

    /**
     * Timed rows become "route time" strings. The singleton items fall through to their class
     * name.
     */
    private fun rows(items: List<BaseItem>) = items.map {
        when (it) {
            is ScheduledItem -> "${it.scheduleInfo.route.humanId} ${it.scheduleInfo.time.toLocalTime()}"
            is RealTimeItem -> "${it.realTimeInfo.route.humanId} " + it.realTimeInfo.times.map { t -> t.first.toLocalTime() }
            is RealTimesImageItem -> "image"
            else -> it::class.simpleName
        }
    }

    @Test
    fun scheduledDeparturesFromNowOnInTimeOrderOfTheStopsRoutes() {
        // The 510 departure at 9:00 is before 10:00 and is dropped. 999 is not a route of the
        // stop. Sorting by time puts 520 at 10:01 ahead of 510 at 11:00.
        val timeline = timelineOf(stop, schedule("510" to listOf(9 * hour, 11 * hour), "520" to listOf(10 * hour + 60), "999" to listOf(12 * hour)), null, null, false, now)
        assertEquals(listOf("HeaderItem", "520 10:01", "510 11:00", "FooterItem"), rows(timeline))
    }

    @Test
    fun realTimeFeedAddsArrivalsSoonestFirstTheBoardAndASeparator() {
        // 520 at +300 s (10:05) comes before 510, whose offsets 900 and 600 are sorted to 10:10
        // and 10:15. 530 is dropped. The non-null bytes add the image row after the arrivals, and
        // a separator precedes the schedule.
        val timeline = timelineOf(stop, schedule("510" to listOf(11 * hour)), realTimes("510" to listOf(900L, 600L), "520" to listOf(300L), "530" to listOf(60L)), ByteArray(1), true, now)
        assertEquals(listOf("HeaderItem", "520 [10:05]", "510 [10:10, 10:15]", "image", "SeparatorItem", "510 11:00", "FooterItem"), rows(timeline))
        // The map attached to an arrival comes through unchanged as the second element of its time
        // pair.
        assertEquals(mapOf("d" to "250"), (timeline[1] as RealTimeItem).realTimeInfo.times.single().second)
    }

    @Test
    fun missingRowsStandInForEmptySections() {
        // A feed whose only line is empty yields NoRealTimesItem, and an empty schedule yields
        // NoScheduleItem, each in its own section.
        assertEquals(listOf(HeaderItem, NoRealTimesItem, SeparatorItem, NoScheduleItem, FooterItem), timelineOf(stop, schedule(), realTimes("510" to emptyList()), null, true, now))
        // With no feed and the only departure already past, a single EmptyItem replaces both
        // sections and no separator is added.
        assertEquals(listOf(HeaderItem, EmptyItem, FooterItem), timelineOf(stop, schedule("510" to listOf(9 * hour)), null, null, false, now))
    }
}
