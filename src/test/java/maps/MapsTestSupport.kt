package maps

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.stopsmap.StopsMapWithTripShapesFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import result.Success
import ui.stopsmap.StopsMapFragment

/** Hosts a map fragment as the section activities do, keeping the stops it reports. */
class MapHost : AppCompatActivity(), StopsMapFragment.StopsMapListener,
    StopsMapWithTripShapesFragment.StopsMapWithTripShapesFragmentListener {
    val selected = ArrayList<UnivUiStop>()
    override fun onStopSelected(stop: UnivUiStop) {
        selected += stop
    }
}

/** Starts a host with [fragment], as a section's map tab shows it. */
fun hostMap(fragment: Fragment): MapHost = Robolectric.buildActivity(MapHost::class.java).setup().get().also {
    it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
}

/** Lets the main looper and the app's network calls run until [value] gives non-null. */
fun <T : Any> awaitValue(value: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(10)
    }
    fail("condition not met")
    throw AssertionError()
}

/** The stand-in map of the SupportMapFragment with [id] in [fragment]. */
fun googleMapOf(fragment: Fragment, id: Int): GoogleMap {
    var map: GoogleMap? = null
    (fragment.childFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
    return awaitValue { map }
}

val Any?.stopId get() = (this as? UnivUiStop)?.stop?.agencyAndIdString

fun signIn() = runBlocking { GlobalContext.get().get<Authenticator>().signInAnonymously() as Success }

/** Builds DefaultSecondLevelActivity from the intent its start function sends from a section's activity. */
fun secondLevel(start: (Context) -> Unit): ActivityController<DefaultSecondLevelActivity> {
    val caller = Robolectric.buildActivity(MapHost::class.java).setup().get()
    start(caller)
    return Robolectric.buildActivity(DefaultSecondLevelActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
}

inline fun <reified F : Fragment> DefaultSecondLevelActivity.shown(tag: String) =
    awaitValue { supportFragmentManager.findFragmentByTag(tag) as? F }
