package app.weather.map

import app.viewmodel.UiState as ViewState
import com.torravel.weathersubmodule.domain.entities.MapLayerType

sealed class MapPlaybackState : ViewState {
    /**
     * In WeatherMapViewModel, epochSecond is the base epoch plus step hours.
     */
    data class Data(
        val layerType: MapLayerType,
        val step: Int,
        val epochSecond: Long,
        val isPlaying: Boolean,
    ) : MapPlaybackState()
}
