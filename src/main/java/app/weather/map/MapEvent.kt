package app.weather.map

import app.viewmodel.UiEvent as ViewEvent

sealed class MapEvent : ViewEvent {
    /**
     * Posted by WeatherMapViewModel.onStopPressed and carries no data.
     */
    object ResetPlayback : MapEvent()
}
