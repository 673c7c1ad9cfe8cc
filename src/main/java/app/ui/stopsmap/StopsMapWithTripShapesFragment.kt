/*
 * Shows a Google map of trip shapes and their stop markers, driven by a TripViewModel whose
 * parameters come from the arguments bundle built in newInstance. onCreateView inflates the
 * bindings, onViewCreated wires retry and requests the map, and onMapReady styles and positions
 * the map before it starts observing the view model. This order matters: handleViewState draws on
 * the lateinit map, so it must not run before onMapReady. A Loaded state draws colored polylines
 * and hidden stop markers, then fits the camera to them. Each camera idle shows or hides markers
 * by zoom. Tapping a stop's info window goes to the view model, and its stop events reach the host
 * activity's listener.
 */
package app.ui.stopsmap

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import app.favorites.TripViewModel
import app.favorites.TripViewModel.ViewState
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import app.viewmodel.EventObserver
import app.args.ArgsCodec
import com.torravel.univ.R
import com.torravel.univ.databinding.FragmentStopsMapWithTripShapesBinding
import com.torravel.univ.databinding.UnivStopInfoWindowBinding
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.lib.ui.RoundedBackground
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import routeconfig.RouteIconParams
import ui.dialog.MapLocationObserver
import ui.dialog.UserLocationBinder
import ui.dialog.ViewStateHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.dpToPx
import support.util.hideView
import support.util.showView
import tripshapes.TripShapeGroup
import viewmodel.MapCenterLocationViewModel
import kotlin.ClassCastException

class StopsMapWithTripShapesFragment : Fragment(),
    OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnInfoWindowClickListener {


    /**
     * Set in onMapReady; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap
    /**
     * Host activity, assigned in onAttach, which throws if the host does not implement the
     * interface.
     */
    private var listener: StopsMapWithTripShapesFragmentListener? = null

    /**
     * Non-null only between onCreateView and onDestroyView; bindingOrThrow throws
     * NullPointerException outside that window.
     */
    private var binding: FragmentStopsMapWithTripShapesBinding? = null
    private val bindingOrThrow: FragmentStopsMapWithTripShapesBinding get() = binding!!

    /**
     * Bound to the same root view as binding, so it lives and dies with it.
     */
    private var retryBinding: SharedRetryBinding? = null
    private val retryBindingOrThrow: SharedRetryBinding get() = retryBinding!!

    private val mapConfigurator = MapLocationObserver()
    private val retryHandler = ViewStateHelper()
    private val userLocationBinder = UserLocationBinder()
    private val argsCodec = ArgsCodec()

    private val configurationsProvider: TransitConfigContext by inject()
    private val markerIconFactory: RouteIconRenderer by inject()

    /**
     * Collects every stop marker added by drawTripShapes so onCameraIdle can toggle their
     * visibility together.
     */
    private val markers = ArrayList<Marker>()

    /**
     * Parameters come from requireArguments(), which throws if the fragment was not built with
     * arguments. Latitude and longitude are stored as Float and widened to Double here.
     */
    private val viewModel: TripViewModel by viewModel(
        parameters = {
            val config = readConfigList(requireArguments())
            val center = GeoPoint(
                requireArguments().getFloat(LATITUDE_KEY).toDouble(),
                requireArguments().getFloat(LONGITUDE_KEY).toDouble()
            )
            val maxDistanceMeters = requireArguments().getFloat(MAX_AUTO_CENTER_DISTANCE_METERS_KEY)
            return@viewModel parametersOf(config, center, maxDistanceMeters)
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // retryBindingOrThrow is safe to read here because onCreateView has already assigned it.
        bindRetry(retryBindingOrThrow, viewModel::onRetryPressed)
        // The layout must hold a SupportMapFragment with id map; if it is missing or of another
        // type, the cast throws.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back later, once the map is ready.
        mapFragment.getMapAsync(this)
    }

    private fun observeViewModel() {
        // Registered only from onMapReady, so state handling never touches the map before it
        // exists.
        viewModel.viewState.observe(viewLifecycleOwner) { viewState -> handleViewState(viewState) }
        viewModel.getStopEvents().observe(
            viewLifecycleOwner,
            EventObserver { stop -> listener?.onStopSelected(stop) }
        )
        // Both this click and the action given to bindRetry end in viewModel.onRetryPressed.
        bindingOrThrow.retryButton.setOnClickListener { v -> onRetryClicked(v) }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap
        // The is_night boolean resource picks the night or day raw style for the map.
        val isNight = requireActivity().resources.getBoolean(SharedR.bool.is_night)
        if (isNight) {
            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    SharedR.raw.map_style_night
                )
            )
        } else {
            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    SharedR.raw.map_style_day
                )
            )
        }

        // Bundle.getFloat returns 0f for an absent key, so a fragment built without these keys
        // starts at 0,0 and zoom 0.
        val latLng = LatLng(
            requireArguments().getFloat(LATITUDE_KEY).toDouble(),
            requireArguments().getFloat(LONGITUDE_KEY).toDouble()
        )
        val zoom = requireArguments().getFloat(ZOOM_KEY)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))

        with(map.uiSettings) {
            isCompassEnabled = false
            isZoomControlsEnabled = false
            isMapToolbarEnabled = false
        }

        // A non-null getInfoWindow replaces the whole window. When it returns null, as
        // createInfoWindow does for non-stop tags, getInfoContents also returns null, so the map
        // falls back to its default window.
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View? = null
            override fun getInfoWindow(marker: Marker): View? {
                return createInfoWindow(marker)
            }
        })
        map.setOnCameraIdleListener(this)
        map.setOnInfoWindowClickListener(this)
        // Location-related observers are set up only after the map exists, and the view model is
        // observed last.
        configureMap(this, map, viewModel)
        observeUserLocation(map, viewModel.getUserLocation(), viewLifecycleOwner)
        observeViewModel()
    }

    override fun onInfoWindowClick(marker: Marker) {
        // Relies on drawTripShapes tagging each marker with its UnivUiStop.
        val stop: UnivUiStop = marker.tag as UnivUiStop
        viewModel.onStopClicked(stop)
    }

    override fun onCameraIdle() {
        showOrHideMarkersBasedOnZoom()
    }

    /**
     * With a threshold of 12f, zoom 12.0 hides all stop markers and 12.5 shows them. Only markers
     * whose visibility differs are touched.
     */
    private fun showOrHideMarkersBasedOnZoom() {
        //handle markers visibility based on zoom
        val zoom = map.cameraPosition.zoom
        if (zoom <= ZOOM_LEVEL_THRESHOLD_FOR_STATIONS) {
            markers.forEach { if (it.isVisible) it.isVisible = false }
        } else {
            markers.forEach { if (!it.isVisible) it.isVisible = true }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is StopsMapWithTripShapesFragmentListener) {
            listener = context
        } else {
            throw ClassCastException("$context must implement StopsMapWithTripShapesFragmentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentStopsMapWithTripShapesBinding.inflate(inflater, container, false)
        // Binds the shared retry views found inside the fragment's root layout.
        retryBinding = SharedRetryBinding.bind(bindingOrThrow.root)
        return bindingOrThrow.root
    }

    fun observeUserLocation(map: GoogleMap, userLocation: LiveData<GeoPoint>, lifecycleOwner: LifecycleOwner) {
        userLocationBinder.bind(map, userLocation, lifecycleOwner)
    }

    /**
     * After this, bindingOrThrow and retryBindingOrThrow throw until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        retryBinding = null
    }

    private fun handleViewState(state: ViewState) {
        val progressBar = bindingOrThrow.progressBar
        // The `.exhaustive` call makes this `when` an expression, so a new ViewState subtype fails
        // to compile until it is handled.
        when (state) {
            ViewState.Loading -> {
                progressBar.showView()
                hideRetryView()
            }
            is ViewState.Loaded -> {
                // Drawing happens before the progress bar is hidden, with the map already set by
                // onMapReady.
                drawTripShapes(state.groups)
                progressBar.hideView()
                hideRetryView()
            }
            ViewState.Error -> {
                progressBar.hideView()
                showRetryView()
            }
        }.exhaustive
    }

    private fun onRetryClicked(v: View) {
        viewModel.onRetryPressed()
    }

    fun showRetryView() { retryHandler.showError() }

    fun hideRetryView() { retryHandler.showContent() }

    fun bindRetry(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        retryHandler.bindRetry(binding, onRetryPressedAction)
    }

    fun configureMap(fragment: Fragment, map: GoogleMap, viewModel: MapCenterLocationViewModel) {
        mapConfigurator.observe(fragment, map, viewModel)
    }

    /**
     * Converts each shape's Float points to LatLng and draws one polyline per shape in the route
     * group's color. Each stop gets a centered, hidden marker. Every point also goes into an
     * insertion-ordered set, with shared points stored once, and that set is used to fit the
     * camera around all routes.
     */
    private fun drawTripShapes(tripShapes: List<TripShapeGroup>) {
        val polylinePointsForAll = LinkedHashSet<LatLng>()

        tripShapes.forEach { group ->
            val routeContext = configurationsProvider.resolveContext(group.route.agencyAndType)
            val polylineColor = routeContext.colorHexOf(group.route)

            group.shapes.forEach { tripShape ->
                val latLngs = tripShape.points.map { LatLng(it.lat.toDouble(), it.lng.toDouble()) }

                polylinePointsForAll.addAll(latLngs)
                map.addPolyline(
                    PolylineOptions()
                        .color(Color.parseColor("#$polylineColor"))
                        .geodesic(false)
                        .addAll(latLngs)
                )

                tripShape.stops.forEach {
                    // Each stop resolves its own context, which can differ from its route's.
                    val stopContext = configurationsProvider.resolveContext(it.agencyAndType)
                    val icon: Bitmap = markerIconFactory.createIconForContext(
                        context = requireContext(),
                        scale = 0.8f,
                        params = stopContext.iconSpecFor().invoke(it)
                    )

                    val latLng = LatLng(it.stop.lat.toDouble(), it.stop.lng.toDouble())

                    val marker = map.addMarker(
                        MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(icon))
                            .anchor(0.5f, 0.5f)
                    )

                    // addMarker's result is nullable here, so only markers that were actually
                    // created are tagged and tracked.
                    marker?.apply {
                        // Starts hidden; the camera idle after the final animateCamera shows it if
                        // zoom is above 12.
                        isVisible = false
                        // The tag carries the stop for createInfoWindow and onInfoWindowClick.
                        tag = it
                        markers.add(this)
                    }
                }
            }
        }

        // If no points were collected, LatLngBounds.Builder.build() throws IllegalStateException.
        val routesBounds = with(LatLngBounds.Builder()) {
            polylinePointsForAll.forEach { include(it) }
            build()
        }
        // The padding is in pixels, keeping the routes 40 px away from the map edges.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(routesBounds, DEFAULT_DRAWING_PADDING))
    }

    /**
     * newInstance adds the camera floats to this same bundle.
     */
    fun buildArguments(configList: List<UnivAgencyAndType>): Bundle =
        argsCodec.toBundle(configList)

    /**
     * Reverses buildArguments; it is called from the view model's parameter block.
     */
    fun readConfigList(args: Bundle): List<UnivAgencyAndType> =
        argsCodec.fromBundle(args)

    companion object {
        private const val LATITUDE_KEY = "lat"
        private const val LONGITUDE_KEY = "lng"
        private const val ZOOM_KEY = "zoom"
        private const val MAX_AUTO_CENTER_DISTANCE_METERS_KEY = "max_auto_center_distance_meters"
        // Zoom at or below this value hides stop markers.
        private const val ZOOM_LEVEL_THRESHOLD_FOR_STATIONS = 12f
        private const val DEFAULT_DRAWING_PADDING = 40

        // Use this instead of the constructor: the view model and onMapReady both read these
        // arguments with requireArguments().
        fun newInstance(
            configList: List<UnivAgencyAndType>,
            lat: Float,
            lng: Float,
            zoom: Float,
            maxInitialAutoCenterDistanceMeters: Float
        ): StopsMapWithTripShapesFragment {
            val fragment = StopsMapWithTripShapesFragment()
            // buildArguments is an instance method, so the new fragment itself encodes its own
            // config list.
            fragment.arguments = fragment.buildArguments(configList).apply {
                putFloat(LATITUDE_KEY, lat)
                putFloat(LONGITUDE_KEY, lng)
                putFloat(ZOOM_KEY, zoom)
                putFloat(MAX_AUTO_CENTER_DISTANCE_METERS_KEY, maxInitialAutoCenterDistanceMeters)
            }
            return fragment
        }
    }

    /**
     * Builds a fresh view on each call, but only for markers tagged with a UnivUiStop. It shows
     * the stop name, the humanId, the agency logo at 0.8 scale, and one 20dp-high chip per route,
     * each colored by that route's context.
     */
    private fun createInfoWindow(marker: Marker): View? {
        return if (marker.tag is UnivUiStop) {
            val stop = (marker.tag as UnivUiStop)
            val layout = UnivStopInfoWindowBinding.inflate(layoutInflater, null, false)
            layout.container.background = RoundedBackground(requireContext()).apply {
                backgroundColor = ContextCompat.getColor(requireContext(), R.color.stop_info_background)
            }
            layout.titleText.text = stop.stop.name
            layout.subtitleText.text = stop.stop.humanId

            val transitContext = configurationsProvider.resolveContext(stop.agencyAndType)

            val bitmap = markerIconFactory.createIcon(
                RouteIconParams(null, null, transitContext.logoId), scale = 0.8f
            )
            layout.iconImage.setImageBitmap(bitmap)


            for (route in stop.routes) {
                // Each route resolves its own context, since its agency or type may differ from
                // the stop's.
                val transitContext = configurationsProvider.resolveContext(route.agencyAndType)
                val color = transitContext.colorHexOf(route)

                val chip = Chip(requireContext(), null, R.attr.routeChipStyle)
                chip.chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#${color}"))

                chip.layoutParams =
                    ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT,
                        requireContext().dpToPx(20f)
                    )
                chip.text = route.humanId
                layout.routesChipGroup.addView(chip)
            }
            return layout.root
        } else null
    }

    /**
     * The host activity implements this to receive the stop chosen from a map info window.
     */
    interface StopsMapWithTripShapesFragmentListener {
        fun onStopSelected(stop: UnivUiStop)
    }
}
