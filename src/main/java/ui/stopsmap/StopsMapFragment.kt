/*
 * Shows transit stops as markers on a Google map and reports the stop the user picks to the
 * hosting activity. onViewCreated binds the retry view and requests the map, and onMapReady styles
 * and positions it from the arguments, installs the info-window adapter and listeners, and only
 * then starts observing the view model, so googleMap is set before any state arrives. Each Success
 * state stores the stops and runs a draw pass through onCameraIdle, which adds markers for stops
 * inside the visible bounds and records their ids in renderedStopIds. A click on an info window
 * sends the tagged stop to the view model, whose stopSelectedEvents are forwarded to the host's
 * StopsMapListener.
 */
package ui.stopsmap

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import app.favorites.StopsMapViewModel
import app.favorites.StopsMapViewModel.UiState
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import routeconfig.RouteIconParams
import com.torravel.univ.R
import com.torravel.univ.databinding.FragmentStopsMapBinding
import com.torravel.univ.databinding.UnivStopInfoWindowBinding
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.alrofen.transit.shared.lib.ui.RoundedBackground
import app.args.ArgsCodec
import kotlin.system.measureTimeMillis
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.dpToPx
import support.util.hideView
import support.util.showView
import ui.dialog.MapLocationObserver
import ui.dialog.ViewStateHelper
import ui.dialog.UserLocationBinder
import viewmodel.MapCenterLocationViewModel
import app.viewmodel.EventObserver
import logging.Logger

/**
 * The hosting context must implement StopsMapListener, since onAttach throws otherwise, and the
 * fragment must be created through newInstance so that the arguments read later are present.
 */
class StopsMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnCameraIdleListener {

    /**
     * Assigned only in onMapReady, and onCameraIdle reads it, so a draw pass before the map is
     * ready would throw.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * Stays null until the first Success state, and draw passes do nothing while it is null.
     */
    private var uiStops: List<UnivUiStop>? = null
    private var _binding: FragmentStopsMapBinding? = null
    private var _retryBinding: SharedRetryBinding? = null
    private var listener: StopsMapListener? = null
    private val configBundler = ArgsCodec()
    private val stateViewHelper = ViewStateHelper()
    private val mapBinder = MapLocationObserver()
    private val userLocationBinder = UserLocationBinder()
    /**
     * Valid only between onCreateView and onDestroyView, where it is set back to null.
     */
    private val binding get() = _binding!!
    private val retryBinding get() = _retryBinding!!
    private val configurationsProvider: TransitConfigContext by inject()
    private val iconFactory: RouteIconRenderer by inject()
    /**
     * The view model is built from the arguments written by newInstance: the decoded config list,
     * the start point, and the maximum auto-centre distance. Bundle.getFloat returns 0 for a
     * missing key.
     */
    private val viewModel by viewModel<StopsMapViewModel> {
        val maxAutoCenterDistance = requireArguments().getFloat("max_auto_center_distance_meters")
        parametersOf(
            parseConfigList(requireArguments()),
            GeoPoint(
                requireArguments().getFloat("lat").toDouble(),
                requireArguments().getFloat("lng").toDouble()
            ),
            maxAutoCenterDistance
        )
    }
    /**
     * Holds the composed id of every stop that already has a marker on the current map, which
     * keeps repeated draw passes from adding duplicates.
     */
    private val renderedStopIds = HashSet<UnivAgencyAndId>()

    interface StopsMapListener {

        fun onStopSelected(routeAndStop: UnivUiStop)
    }

    companion object {

        /**
         * The keys written here must match the ones read by the viewModel delegate and by
         * onMapReady; the config list goes into the Bundle first, and the floats are then added to
         * that same Bundle.
         */
        fun newInstance(
            configList: List<UnivAgencyAndType>,
            lat: Float,
            lng: Float,
            zoom: Float,
            maxInitialAutoCenterDistanceMeters: Float
        ) = StopsMapFragment().apply {
            arguments = toBundle(configList).apply {
                putFloat("lat", lat)
                putFloat("lng", lng)
                putFloat("zoom", zoom)
                putFloat(
                    "max_auto_center_distance_meters",
                    maxInitialAutoCenterDistanceMeters
                )
            }
        }
    }

    /**
     * Called only from onMapReady, so every state handler can draw on googleMap.
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                // Loading keeps the content visible and shows the progress bar on top of it.
                UiState.Loading -> {
                    binding.progressBar.showView()
                    showContent()
                }
                is UiState.Success -> {
                    setStops(uiState.stops)
                    binding.progressBar.hideView()
                    showContent()
                }
                // Error hides the progress bar and switches to the retry view that bindRetry wired
                // to onRetryPressed.
                UiState.Error -> {
                    binding.progressBar.hideView()
                    showError()
                }
            }.exhaustive
        }
        viewModel.stopSelectedEvents.observe(viewLifecycleOwner, EventObserver { uiStop ->
            listener?.onStopSelected(uiStop)
        })
        binding.recenterButton.setOnClickListener {
            viewModel.onRecenterClicked()
        }
    }

    /**
     * Runs a draw pass at once with the current camera instead of waiting for the next camera
     * move.
     */
    private fun setStops(stops: List<UnivUiStop>) {
        uiStops = stops
        onCameraIdle()
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // The day or night style is chosen by a boolean resource, so it follows the resource
        // qualifiers of the current configuration.
        val isNightModeEnabled = requireActivity().resources.getBoolean(SharedR.bool.is_night)
        if (isNightModeEnabled) {
            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    SharedR.raw.map_style_night
                )
            )
        } else {
            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    SharedR.raw.map_style_day
                )
            )
        }
        val location = LatLng(
            requireArguments().getFloat("lat").toDouble(),
            requireArguments().getFloat("lng").toDouble()
        )
        // The first camera position comes from the lat, lng and zoom arguments; if that zoom is
        // below 13, the first idle callback animates the camera in.
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                location,
                requireArguments().getFloat("zoom")
            )
        )
        googleMap.uiSettings.isZoomControlsEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        // Because getInfoWindow returns a complete view, it replaces the default frame. If it
        // returns null, for a marker with no stop tag, the map asks getInfoContents, and with null
        // there as well it uses its default window.
        googleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            override fun getInfoWindow(marker: Marker): View? {
                return createInfoView(marker)
            }

            override fun getInfoContents(marker: Marker) = null

        })
        googleMap.setOnInfoWindowClickListener(this)
        googleMap.setOnCameraIdleListener(this)
        // The view model is passed on as a MapCenterLocationViewModel, so StopsMapViewModel must
        // be one.
        bindMapController(this, googleMap, viewModel)
        bindUserLocation(googleMap, viewModel.getUserLocation(), viewLifecycleOwner)
        observeViewModel()
    }

    override fun onInfoWindowClick(marker: Marker) {
        // The cast has no check, so it depends on every marker on this map being added by
        // onCameraIdle, which sets the tag to its stop.
        viewModel.onStopMarkerClicked(marker.tag as UnivUiStop)
    }

    /**
     * Stops are drawn only at zoom 13 or closer. Below that the camera is animated to 13 and zoom
     * gestures are switched off; when that animation ends this callback runs again, switches them
     * back on and draws the stops.
     */
    override fun onCameraIdle() {
        // Stops are only drawn from zoom level 13 on
        if (googleMap.cameraPosition.zoom < 13f) {
            googleMap.uiSettings.setZoomGesturesEnabled(false)
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(13f))
            return
        }
        googleMap.uiSettings.setZoomGesturesEnabled(true)
        // With no stops yet, the pass stops here, and setStops runs it again once data arrives.
        val stops = uiStops ?: return
        val bounds = googleMap.projection.visibleRegion.latLngBounds
        var elapsed = measureTimeMillis {
            for (stop in stops) {
                // Each stop gets at most one marker. The id set is cleared only with the view, so
                // markers stay on the map as the camera moves and are not drawn twice.
                if (stop.stop.composedId in renderedStopIds) continue
                val stopPos = LatLng(
                    stop.stop.lat.toDouble(),
                    stop.stop.lng.toDouble()
                )
                // Stops outside the bounds are not recorded, so a later idle callback draws them
                // once they come into view.
                if (bounds.contains(stopPos)) {
                    // The marker icon comes from the style resolved for the stop's agency and
                    // type, drawn at a 0.8 scale.
                    val style = configurationsProvider.resolveContext(stop.agencyAndType)
                    val icon = iconFactory.createIconForContext(
                        requireContext(),
                        style.iconSpecFor()(stop),
                        0.8f
                    )
                    // addMarker can return null; in that case the id is not recorded, and a later
                    // pass tries the stop again.
                    googleMap.addMarker(
                        MarkerOptions()
                            .position(stopPos)
                            .icon(BitmapDescriptorFactory.fromBitmap(icon))
                            .anchor(0.5f, 0.5f)
                    )?.apply {
                        tag = stop
                        renderedStopIds.add(stop.stop.composedId)
                    }
                }
            }
        }
        // The count is every marker added since the view was created, not just the ones inside the
        // current bounds.
        Logger.d("onCameraIdle elapsed: $elapsed visible: ${renderedStopIds.size}")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface gets a ClassCastException at attach time, before any view
        // exists.
        listener = context as? StopsMapListener
        if (listener == null) {
            throw ClassCastException("$context must implement StopsMapFragmentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentStopsMapBinding.inflate(inflater, container, false)
        // The retry views are part of the same inflated layout, so both bindings share one root.
        _retryBinding = SharedRetryBinding.bind(binding.root)
        return binding.root
    }

    /**
     * A new view brings a new map with no markers, so the id set is cleared to let every stop be
     * drawn again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _retryBinding = null
        renderedStopIds.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindRetry(retryBinding, viewModel::onRetryPressed)
        // The layout must contain a SupportMapFragment with the id map_fragment, or the cast
        // throws. getMapAsync calls onMapReady later, on the main thread.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    fun showError() {
        stateViewHelper.showError()
    }

    fun bindMapController(fragment: Fragment, map: GoogleMap, viewModel: MapCenterLocationViewModel) {
        mapBinder.observe(fragment, map, viewModel)
    }

    fun bindRetry(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        stateViewHelper.bindRetry(binding, onRetryPressedAction)
    }

    fun bindUserLocation(
        map: GoogleMap,
        userLocationLiveData: LiveData<GeoPoint>,
        lifecycleOwner: LifecycleOwner
    ) {
        userLocationBinder.bind(map, userLocationLiveData, lifecycleOwner)
    }

    fun toBundle(configList: List<UnivAgencyAndType>): Bundle {
        return configBundler.toBundle(configList)
    }

    fun parseConfigList(bundle: Bundle): List<UnivAgencyAndType> {
        return configBundler.fromBundle(bundle)
    }

    fun showContent() {
        stateViewHelper.showContent()
    }

    /**
     * A new view is inflated for every info window. It shows the stop name, its humanId, the
     * agency logo and one chip per route, and it returns null for markers without a stop tag.
     */
    private fun createInfoView(marker: Marker): View? {
        (marker.tag as? UnivUiStop)?.let { stop ->
            val infoBinding = UnivStopInfoWindowBinding.inflate(layoutInflater, null, false)
            infoBinding.container.background = RoundedBackground(requireContext()).apply {
                backgroundColor = ContextCompat.getColor(requireContext(), R.color.stop_info_background)
            }
            infoBinding.titleText.text = stop.stop.name
            infoBinding.subtitleText.text = stop.stop.humanId
            val style = configurationsProvider.resolveContext(stop.agencyAndType)
            val icon = iconFactory.createIcon(
                RouteIconParams(
                    null,
                    null,
                    style.logoId
                ), 0.8f
            )
            infoBinding.iconImage.setImageBitmap(icon)
            // Each route is resolved separately because its agency and type can differ from the
            // stop's own.
            stop.routes.forEach { route ->
                val colorHex =
                    configurationsProvider.resolveContext(route.agencyAndType).colorHexOf(route)
                val chip = Chip(requireContext(), null, R.attr.routeChipStyle)
                // colorHexOf must return bare hex digits, because a '#' is added here and
                // Color.parseColor throws IllegalArgumentException on anything it cannot read.
                chip.chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#$colorHex"))
                // The chip keeps its content width but gets a fixed height of 20dp, converted to
                // pixels for the current display.
                chip.layoutParams = ChipGroup.LayoutParams(
                    ChipGroup.LayoutParams.WRAP_CONTENT,
                    requireContext().dpToPx(20f)
                )
                chip.text = route.humanId
                infoBinding.routesChipGroup.addView(chip)
            }
            return infoBinding.root
        } ?: return null
    }
}
