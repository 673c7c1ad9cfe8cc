/*
 * Drives a weather map's time playback, where each state pairs the chosen layer with an hour step
 * and the epoch second baseEpoch plus that many hours. The fields step, layerType and playerJob
 * are shared by all handlers, and each state is rebuilt from them. A play press launches a
 * coroutine that walks the steps every two seconds. A second press, or opening the layer menu,
 * cancels it and keeps the current step.
 */
package app.weather.map

import androidx.lifecycle.viewModelScope
import app.viewmodel.BaseViewModel
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import time.TimeProvider
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import logging.Logger

class WeatherMapViewModel(
    private val timeProvider: TimeProvider,
) : BaseViewModel<MapPlaybackState, MapEvent>() {

    private var step = 0

    private var playerJob: Job? = null

    private var layerType: MapLayerType = MapLayerType.ConvectivePrecipitation

    // One hour per step; the base epoch is rounded down to a 3-hour boundary.
    private val stepSeconds = 3_600
    /**
     * Example: if now is 20,000 s, this gives 20,000 − 9,200 = 10,800, the last multiple of 10,800
     * at or before now.
     */
    private val baseEpoch: Long = timeProvider.now().epochSecond.let { it - (it % (3 * stepSeconds)) }

    init {
        Logger.log("Rounded currentEpoch: $baseEpoch ${Instant.ofEpochSecond(baseEpoch)}")
        setState(
            MapPlaybackState.Data(
                layerType = layerType,
                step = step,
                epochSecond = baseEpoch,
                isPlaying = false,
            ),
        )
    }

    fun onPlayerPressed() {
        // A press while playback runs stops it; with no job, or a finished one, a press starts
        // playback.
        if (playerJob?.isActive == true) {
            playerJob?.cancel()
            setState(
                MapPlaybackState.Data(
                    layerType = layerType,
                    step = step,
                    epochSecond = baseEpoch + step * stepSeconds,
                    isPlaying = false,
                ),
            )
        } else {
            playerJob = viewModelScope.launch {
                // Steps are hours after baseEpoch. 0 is emitted first and again last, so nine
                // 2-second delays make a run of about 18 s that ends back on the base hour.
                val steps = listOf(3, 6, 9, 12, 15, 18, 21, 24, 0)
                var counter = -1
                flow {
                    emit(0)
                    for (s in steps) {
                        delay(2000)
                        emit(s)
                    }
                }
                    .collect { s ->
                        Logger.log("Collect step $s ${counter++}")
                        step = s
                        setState(
                            MapPlaybackState.Data(
                                layerType = layerType,
                                step = step,
                                epochSecond = baseEpoch + step * stepSeconds,
                                isPlaying = counter != (steps.size),
                            ),
                        )
                    }
            }
        }
    }

    fun onLayerSelected(mapLayerType: MapLayerType) {
        layerType = mapLayerType
        setState(
            MapPlaybackState.Data(
                layerType = layerType,
                step = step,
                epochSecond = baseEpoch + step * stepSeconds,
                isPlaying = false,
            ),
        )
    }

    fun onStepChanged(newStep: Int) {
        step = newStep
        setState(
            MapPlaybackState.Data(
                layerType = layerType,
                step = step,
                epochSecond = baseEpoch + step * stepSeconds,
                isPlaying = false,
            ),
        )
    }

    fun onLayerButtonPressed() {
        // Calling onPlayerPressed while the job is active takes its cancel branch, so the menu
        // opens with playback stopped.
        if (playerJob?.isActive == true) onPlayerPressed()
        postEvent(MapEvent.ShowLayerMenu)
    }
}
