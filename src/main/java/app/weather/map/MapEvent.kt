package app.weather.map

import viewmodel.ViewEvent

sealed class MapEvent : ViewEvent {
    /**
     * Posted by WeatherMapViewModel.onStopPressed and carries no data.
     */
    object ResetPlayback : MapEvent()
}
