/*
 * Declares the LiveData a map-centering view model exposes and its closed set of center statuses;
 * ComposedMapCenterLocationViewModel posts only Disabled and NotFound.
 */
package viewmodel

import androidx.lifecycle.LiveData
import app.viewmodel.Event
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint

interface MapCenterLocationViewModel {

    fun getUserLocationEnabled(): LiveData<Boolean>
    fun getCenterLocation(): LiveData<GeoPoint?>
    fun getUserLocation(): LiveData<GeoPoint>
    fun getCenterState(): LiveData<Event<Status>>

    sealed class Status {
        object Found : Status()
        object Error : Status()
        object NotFound : Status()
        object Disabled : Status()
    }
}
