/*
 * Loads the stops for one agency-and-type configuration as soon as the view model is built and
 * publishes the outcome through `state`, which starts at `Idle` and is set to `Error` or `Success`
 * once the repository answers. The fetch runs in `viewModelScope`, so it is cancelled if the view
 * model is cleared before the repository returns.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import result.Failure
import result.Success
import app.transit.data.TransitRouteRepository
import app.transit.data.UserWidgetSource
import app.viewmodel.Event
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UnivWidgetConfigViewModel(
    private val configuration: UnivAgencyAndType,
    private val staticDataProvider: TransitRouteRepository,
    private val userWidgetsProvider: UserWidgetSource,

    ) : ViewModel() {

    /**
     * Starts at `Idle` so a collector always gets a value, even before the fetch finishes.
     */
    private val mutableState = MutableStateFlow<UiState>(UiState.Idle)
    val state: StateFlow<UiState> = mutableState

    private val mutableResult = MutableLiveData<Event<Any>>()
    val result: LiveData<Event<Any>> = mutableResult

    sealed class UiState {
        object Idle: UiState()
        object Error: UiState()
        data class Success(
            val uiStops: List<UnivUiStop>
        ): UiState()
    }



    init {
        fetchUiStops()
    }

    private fun fetchUiStops() {
        viewModelScope.launch {
            val stopsResult = staticDataProvider.fetchStops(configuration)
            // A result that is neither `Failure` nor `Success` matches neither check, so the state
            // stays `Idle`.
            if (stopsResult is Failure) {
                mutableState.value = UiState.Error
            }
            if (stopsResult is Success) {
                mutableState.value = UiState.Success(uiStops = stopsResult.value)
            }
        }
    }

}
