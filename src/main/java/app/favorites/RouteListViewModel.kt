/*
 * A ViewModel that loads the routes for a list of agency-and-type configurations through the
 * repository, exposes them as a view state, and turns a clicked list index into a route-selection
 * navigation event. initEvent starts out holding an event, so the switchMap runs the loading block
 * as soon as viewState is observed. retry posts a new event, which restarts the load from Loading.
 * Clicks are resolved only against the latest Success state.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.callbacks.IntListener
import app.callbacks.NoOpIntListener
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import app.viewmodel.Event
import app.transit.data.TransitRouteRepository
import result.Failure
import result.Success

class RouteListViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val staticDataProvider: TransitRouteRepository
) : ViewModel(), IntListener {

    private val noOpListener = NoOpIntListener()

    private val navigationEvents = MutableLiveData<Event<NavigationEvent>>()

    /**
     * Created with a value so the first observation starts a load without any call to retry.
     */
    private val initEvent = MutableLiveData(Event(Unit))

    /**
     * Each new event replaces the previous source, so an older load no longer feeds viewState
     * after a retry.
     */
    private val viewStateLiveData = initEvent.switchMap {
        getViewStateLiveData()
    }

    // Emits Loading, then either the fetched routes or Empty when the fetch fails
    private fun getViewStateLiveData() = liveData {
        emit(ViewState.Loading)
        when (val result = staticDataProvider.fetchRoutesForConfigs(configList)) {
            is Success -> {
                emit(ViewState.Success(result.value))
            }
            is Failure -> {
                emit(ViewState.Empty)
            }
        }
    }

    /**
     * Loading, Empty or no value yet leaves the click without effect. The index must lie within
     * the shown routes; with 3 routes, index 2 selects the last.
     */
    override fun onIndexClicked(index: Int) {
        (viewStateLiveData.value as? ViewState.Success)?.routes?.get(index)?.let {
            selectRoute(it)
        }
    }

    val navigationEventsLiveData: LiveData<Event<NavigationEvent>>
        get() = navigationEvents

    val viewState: LiveData<ViewState>
        get() = viewStateLiveData

    fun retry() {
        // postValue lets retry be called from any thread; the fresh event makes switchMap start a
        // new load.
        initEvent.postValue(Event(Unit))
    }

    fun selectRoute(route: UnivRoute) {
        navigationEvents.postValue(Event(NavigationEvent.RouteSelected(route)))
    }

    override fun onIndexLongPressed(index: Int) {
        // Long presses are handed on to noOpListener.
        noOpListener.onIndexLongPressed(index)
    }

    sealed class ViewState {
        object Loading : ViewState()
        data class Success(val routes: List<UnivRoute>) : ViewState()
        object Empty : ViewState()
    }

    sealed class NavigationEvent {
        data class RouteSelected(val route: UnivRoute) : NavigationEvent()
    }
}
