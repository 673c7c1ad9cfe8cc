/*
 * The only playback state: the chosen layer, the hour step, its epoch second, and whether playback
 * runs.
 */
package app.weather.map

import app.viewmodel.UiState
import com.torravel.weathersubmodule.domain.entities.MapLayerType

sealed class MapPlaybackState : UiState {
    data class Data(
        val layerType: MapLayerType,
        val step: Int,
        val epochSecond: Long,
        val isPlaying: Boolean,
    ) : MapPlaybackState()
}
