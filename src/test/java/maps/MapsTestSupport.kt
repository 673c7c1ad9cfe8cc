package maps

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.stopsmap.StopsMapWithTripShapesFragment
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import org.robolectric.Robolectric
import testing.AppTest.Companion.awaitValue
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

val Any?.stopId get() = (this as? UnivUiStop)?.stop?.agencyAndIdString

inline fun <reified F : Fragment> DefaultSecondLevelActivity.shown(tag: String) =
    awaitValue(tag) { supportFragmentManager.findFragmentByTag(tag) as? F }
