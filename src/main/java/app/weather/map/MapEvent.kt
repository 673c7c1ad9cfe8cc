package app.weather.map

import app.viewmodel.UiEvent

sealed class MapEvent : UiEvent {
    /**
     * Posted by WeatherMapViewModel.onStopPressed and carries no data.
     */
    object ResetPlayback : MapEvent()
}
