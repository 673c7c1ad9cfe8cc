/*
 * Starts the shared permission and place-search screens only through their presenters, as the app
 * does, and checks that each callback gets the right answer. In each flow, the presenter's call
 * records a started intent, which the test turns into the real activity. The test answers that
 * activity's request and then checks the value delivered back to the presenter's callback.
 */
package shell

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.ListView
import com.alrofen.transit.shared.lib.ui.GeocoderActivity
import com.alrofen.transit.shared.lib.ui.PermissionsActivity
import com.alrofen.transit.shared.mvp.domain.entities.location.GeocoderPlace
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import contracts.GeocoderPresenter
import contracts.PermissionsPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/** J23: permission request and place search, started through their presenters. */
@RunWith(RobolectricTestRunner::class)
class SharedScreensTest : AppTest() {

    /**
     * The presenter records an intent for PermissionsActivity. The test builds that activity,
     * answers the permission request it recorded, and destroys it, so that calls made during
     * teardown would also show in the returned list.
     */
    private fun requestLocation(grant: Boolean): List<Boolean> {
        val answers = mutableListOf<Boolean>()
        koinGet<PermissionsPresenter>().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION) { answers += it }
        val controller = Robolectric.buildActivity(PermissionsActivity::class.java, nextStarted()).setup()
        val request = shadowOf(controller.get()).lastRequestedPermission
        // The answer is given as a platform result code, as the system would report it.
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        controller.pause().stop().destroy()
        return answers
    }

    @Test
    fun permissionRequestReportsOnce() {
        // Each call collects into its own list, so exactly one element means the callback ran
        // once.
        assertEquals(listOf(false), requestLocation(grant = false))
        assertEquals(listOf(true), requestLocation(grant = true))
    }

    @Test
    fun placeSearchReturnsAPlace() {
        var place: GeocoderPlace? = null
        koinGet<GeocoderPresenter>().searchPlace { place = it }
        val geocoder = started<GeocoderActivity>(nextStarted())
        val search = shadowOf(geocoder).nextStartedActivityForResult
        val autocomplete = started<AutocompleteActivity>(search.intent)
        val content = autocomplete.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (content.getChildAt(1) as ListView).performItemClick(null, 1, 1L)
        val result = shadowOf(autocomplete)
        shadowOf(geocoder).receiveResult(search.intent, result.resultCode, result.resultIntent)
        // The expected place is read from the same result intent, so only the mapping into
        // GeocoderPlace is checked.
        val chosen = Autocomplete.getPlaceFromIntent(result.resultIntent)
        // The state and the country are the address components of those types.
        assertEquals(GeocoderPlace(chosen.latLng!!.latitude, chosen.latLng!!.longitude, chosen.name, "California", chosen.id, "United States"), place)
        // The geocoder screen finishes once it has passed the place on.
        assertTrue(geocoder.isFinishing)
    }
}
