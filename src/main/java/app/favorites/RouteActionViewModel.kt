/*
 * Relays route and stop navigation requests from the UI as RouteAction values on a single
 * LiveData. Each show method wraps its arguments in one subclass and posts it.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.transit.model.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivUiStop

class RouteActionViewModel : ViewModel() {

    sealed class RouteAction {
        data class ShowRouteTripPosters(
            val routeId: UnivAgencyAndId,
            val routeType: RouteType
        ) : RouteAction()

        data class ShowRouteTripShapes(
            val routeId: UnivAgencyAndId,
            val routeType: RouteType
        ) : RouteAction()

        data class ShowStopRouteTimes(
            val uiStop: UnivUiStop
        ) : RouteAction()
    }

    /**
     * Holds only the latest action: postValue may be called from any thread, several calls made
     * before the main thread runs deliver just the last one, and a new observer also receives the
     * stored value.
     */
    private val _actions = MutableLiveData<RouteAction>()
    val actions: LiveData<RouteAction> get() = _actions

    fun showRouteTripPosters(routeId: UnivAgencyAndId, routeType: RouteType) {
        _actions.postValue(RouteAction.ShowRouteTripPosters(routeId, routeType))
    }

    fun showRouteTripShapes(routeId: UnivAgencyAndId, routeType: RouteType) {
        _actions.postValue(RouteAction.ShowRouteTripShapes(routeId, routeType))
    }

    fun showStopRouteTimes(uiStop: UnivUiStop) {
        _actions.postValue(RouteAction.ShowStopRouteTimes(uiStop))
    }
}
