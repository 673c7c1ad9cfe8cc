package app.weather.map

import app.viewmodel.UiEvent

sealed class MapEvent : UiEvent {
    /**
     * Posted by WeatherMapViewModel.onLayerButtonPressed and carries no data.
     */
    object ShowLayerMenu : MapEvent()
}
