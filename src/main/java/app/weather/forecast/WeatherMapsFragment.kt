/*
 * Shows a Google Map centred on the coordinates passed in the arguments and draws weather tiles
 * for the layer type and forecast time that the view model's state carries. onViewCreated asks the
 * map fragment for the map. Once it arrives, onMapReady wires the buttons and slider to the view
 * model and collects its events and state while the view is started. Each Data state retitles the
 * toolbar and sets the zoom bounds, then shows a cached or new tile overlay keyed by layer and
 * epoch second. While playback runs, it also loads the overlay for the next step without showing
 * it.
 */
package app.weather.forecast

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import auth.Authenticator
import time.TimeProvider
import logging.Logger
import app.weather.WeatherTileProvider
import app.weather.map.MapEvent
import app.weather.map.MapPlaybackState
import app.weather.map.WeatherMapViewModel
import resources.R
import com.torravel.weathersubmodule.databinding.FragmentMapsBinding
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import com.alrofen.transit.shared.lib.ui.BaseBindingFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import okhttp3.OkHttpClient
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import support.util.hideView
import support.util.showView
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch

class WeatherMapsFragment : BaseBindingFragment<FragmentMapsBinding>(
    FragmentMapsBinding::class
), OnMapReadyCallback {

    companion object {
        fun createArguments(lat: String, lng: String) = Bundle().apply {
            putString("LAT", lat)
            putString("LNG", lng)
        }
    }

    /**
     * Stays null until onMapReady runs, which is why updateLayer reaches it through safe calls.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Cache of overlays already added to the map, keyed by layer type and epoch second. After each
     * Data state it holds only overlays of that state's layer type, because overlays of other
     * types are taken off the map and dropped.
     */
    private val layerOverlays = mutableMapOf<Pair<MapLayerType, Long>, TileOverlay>()
    /**
     * Passed with authenticator and apiKey into every WeatherTileProvider this fragment creates.
     */
    private val okHttpClient: OkHttpClient by inject(named("weather_tiles_client"))
    private val timeProvider: TimeProvider by inject()
    private val authenticator: Authenticator by inject()
    private val apiKey: String by inject(named("weather_app_id"))

    private val viewModel: WeatherMapViewModel by viewModel()

    /**
     * Applies the per-layer UI for one state. It shows the playback controls for every layer
     * except soil temperature and writes the time text from epochSecond in the provider's zone in
     * the short localized style. It then sets zoom bounds and the toolbar title. The minimum zoom
     * is 7 for soil temperature and 4 for the others, and the maximum is 10 for all.
     */
    private fun updateLayer(type: MapLayerType, epochSecond: Long) {
        if (type == MapLayerType.SoilTemperatureMinus10cm) {
            binding.fabPlayer.hideView()
            binding.sliderTime.hideView()
        } else {
            binding.sliderTime.showView()
            binding.fabPlayer.showView()
        }

        binding.timeText.text =
            LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), timeProvider.zone())
                .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))

        when (type) {
            MapLayerType.Cloudiness -> {
                googleMap?.setMinZoomPreference(4F)
                googleMap?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_cloudiness)
            }

            MapLayerType.RelativeHumidity -> {
                googleMap?.setMinZoomPreference(4F)
                googleMap?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_humidity)
            }

            MapLayerType.SoilTemperatureMinus10cm -> {
                googleMap?.setMinZoomPreference(7F)
                googleMap?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_soil_temperature)
            }

            MapLayerType.WindSpeedAndDirection -> {
                googleMap?.setMinZoomPreference(4F)
                googleMap?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_wind)
            }

            MapLayerType.ConvectivePrecipitation -> {
                googleMap?.setMinZoomPreference(4F)
                googleMap?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_convective_precipitation)
            }

            MapLayerType.AtmosphericPressureOnMeanSeaLevel -> {
                googleMap?.setMinZoomPreference(4F)
                googleMap?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_pressure)
            }

            else -> throw IllegalArgumentException("Unexpected Layer Type $type")
        }
    }

    /**
     * Truncates the slider value toward zero, so 6.0 becomes "+6h" and 7.9 becomes "+7h".
     */
    private fun formatForecastHour(value: Float) = "+${value.toInt()}h"

    /**
     * Builds a new popup anchored to the layer button on every call. Each item passes its type to
     * the view model and returns true to mark the click as handled. It runs only when the
     * ShowLayerMenu event arrives.
     */
    private fun openLayerMenu() {
        val popupMenu = PopupMenu(requireContext(), binding.layerButton, Gravity.END)

        popupMenu.menu.add(getString(R.string.layer_convective_precipitation))
            .setOnMenuItemClickListener {
                viewModel.onLayerSelected(MapLayerType.ConvectivePrecipitation)
                return@setOnMenuItemClickListener true
            }

        popupMenu.menu.add(getString(R.string.layer_wind))
            .setOnMenuItemClickListener {
                viewModel.onLayerSelected(MapLayerType.WindSpeedAndDirection)
                return@setOnMenuItemClickListener true
            }

        popupMenu.menu.add(getString(R.string.layer_soil_temperature))
            .setOnMenuItemClickListener {
                viewModel.onLayerSelected(MapLayerType.SoilTemperatureMinus10cm)
                return@setOnMenuItemClickListener true
            }

        popupMenu.menu.add(getString(R.string.layer_pressure))
            .setOnMenuItemClickListener {
                viewModel.onLayerSelected(MapLayerType.AtmosphericPressureOnMeanSeaLevel)
                return@setOnMenuItemClickListener true
            }

        popupMenu.menu.add(getString(R.string.layer_humidity))
            .setOnMenuItemClickListener {
                viewModel.onLayerSelected(MapLayerType.RelativeHumidity)
                return@setOnMenuItemClickListener true
            }

        popupMenu.menu.add(getString(R.string.layer_cloudiness))
            .setOnMenuItemClickListener {
                viewModel.onLayerSelected(MapLayerType.Cloudiness)
                return@setOnMenuItemClickListener true
            }
        popupMenu.show()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored so that updateLayer can change the zoom preferences on later states.
        this.googleMap = googleMap

        with(googleMap.uiSettings) {
            isCompassEnabled = false
            isMyLocationButtonEnabled = false
            isMapToolbarEnabled = false
            isZoomControlsEnabled = false
        }
        // The same 4 to 10 bounds used by the zoom buttons and by most layers in updateLayer.
        googleMap.setMinZoomPreference(4F)
        googleMap.setMaxZoomPreference(10F)

        val lat = requireArguments().getString("LAT")!!.toDouble()
        val lng = requireArguments().getString("LNG")!!.toDouble()
        // The first view is zoom 7, inside the 4 to 10 bounds set above.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 7F))

        // The layer button only stops playback. The layer menu opens when the view model answers
        // with ShowLayerMenu.
        binding.layerButton.setOnClickListener {
            viewModel.onLayerButtonPressed()
        }

        binding.zoomInButton.setOnClickListener {
            // Adds one to the current camera zoom and compares its integer part with the bounds.
            // From 9.0 the result is 10.0, so zoom in is disabled and zoom out is enabled. From
            // 9.5 the result is 10.5, which truncates to 10 and also disables zoom in, while the
            // map itself clamps to the maximum preference.
            val cameraZoom = googleMap.cameraPosition.zoom + 1
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(cameraZoom))
            val zoom = cameraZoom.toInt()
            if (zoom >= 10) {
                binding.zoomInButton.isEnabled = false
            }
            if (zoom > 4) {
                binding.zoomOutButton.isEnabled = true
            }
        }

        binding.zoomOutButton.setOnClickListener {
            // Mirror of zoom in. From 5.0 the result is 4.0, so zoom out is disabled and zoom in
            // is enabled. From 4.7 the result is 3.7, which truncates to 3 and also disables zoom
            // out.
            val cameraZoom = googleMap.cameraPosition.zoom - 1
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(cameraZoom))
            val zoom = cameraZoom.toInt()
            if (zoom <= 4) {
                binding.zoomOutButton.isEnabled = false
            }
            if (zoom < 10) {
                binding.zoomInButton.isEnabled = true
            }
        }
        binding.sliderTime.setLabelFormatter(::formatForecastHour)
        // Only drags by the user go to the view model. Setting the value from state further down
        // reports fromUser as false, so it does not loop back.
        binding.sliderTime.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                viewModel.onStepChanged(value.toInt())
            }
        }
        binding.fabPlayer.setOnClickListener {
            viewModel.onPlayerPressed()
        }

        // The collectors run only while the view lifecycle is at least STARTED. They are cancelled
        // when the view stops and restarted on the next start. Both run as child launches, so
        // events and state are collected at the same time.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    // A null event, or any consumed value other than ShowLayerMenu, is ignored.
                    viewModel.events.collect { event ->
                        when (event?.consume()) {
                            MapEvent.ShowLayerMenu -> openLayerMenu()
                            else -> {}
                        }
                    }
                }

                launch {
                    // Only Data states change the screen; any other state is ignored.
                    viewModel.state.collect { state ->
                        when (state) {
                            is MapPlaybackState.Data -> {
                                updateLayer(state.layerType, state.epochSecond)
                                if (state.isPlaying) {
                                    binding.fabPlayer.setImageResource(R.drawable.ic_pause)
                                } else {
                                    binding.fabPlayer.setImageResource(R.drawable.ic_play)
                                }

                                // Keys are gathered first and removed after the loop, because
                                // removing from the map while iterating over its keys would throw
                                // ConcurrentModificationException.
                                val remove = mutableListOf<Pair<MapLayerType, Long>>()

                                layerOverlays.keys.forEach {
                                    if (state.layerType != it.first) {
                                        layerOverlays[it]?.remove()
                                        remove.add(it)
                                    }
                                }
                                remove.forEach { layerOverlays.remove(it) }
                                // Hides every cached overlay of the current type, such as the
                                // previous step's, before one of them is shown below.
                                layerOverlays.values.forEach { it.isVisible = false }

                                val layerKey = Pair(state.layerType, state.epochSecond)

                                // Reuses the overlay for this layer and time when it is cached;
                                // otherwise adds a new one without fade-in and caches it.
                                val currentLayer: TileOverlay = layerOverlays[layerKey]
                                    ?: googleMap.addTileOverlay(
                                        TileOverlayOptions().fadeIn(false)
                                            .tileProvider(
                                                WeatherTileProvider(
                                                    okHttpClient,
                                                    state.layerType,
                                                    state.epochSecond,
                                                    authenticator,
                                                    apiKey
                                                )
                                            )
                                    )!!.also { layerOverlays[layerKey] = it }
                                // Resetting transparency to 0 is needed because a preloaded
                                // overlay was left at transparency 1.
                                currentLayer.isVisible = true
                                currentLayer.setTransparency(0F)
                                binding.sliderTime.value = state.step.toFloat()

                                // while playing, preload the next 3-hour step as a hidden overlay
                                if (state.isPlaying && state.step != 24) {
                                    val nextLayerKey = Pair(state.layerType, state.epochSecond + 3 * 3600)
                                    val nextLayer = layerOverlays[nextLayerKey]
                                        ?: run {
                                            Logger.log("Preloading step ${state.step + 3}")
                                            googleMap.addTileOverlay(
                                                TileOverlayOptions().fadeIn(false)
                                                    .tileProvider(
                                                        WeatherTileProvider(
                                                            okHttpClient,
                                                            state.layerType,
                                                            state.epochSecond + 3 * 3600,
                                                            authenticator,
                                                            apiKey
                                                        )
                                                    )
                                            )!!.also { layerOverlays[nextLayerKey] = it }
                                        }
                                    // The overlay's cached tiles are cleared on every pass, even
                                    // when it already existed, and it is kept fully transparent so
                                    // that it does not cover the current step.
                                    nextLayer.clearTileCache()
                                    nextLayer.setTransparency(1F)
                                }
                            }
                            else -> {}
                        }
                    }
                }

            }

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        binding.toolbar.setNavigationOnClickListener {
            // Navigation closes the whole host activity, not just this fragment.
            requireActivity().finish()
        }
    }
}
