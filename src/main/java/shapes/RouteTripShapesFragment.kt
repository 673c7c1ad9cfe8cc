/*
 * Shows one route on a Google map. The arguments carry the route id, type and start point, and the
 * id and type also key RouteDetailViewModel. Views are wired in onViewCreated, but the view model
 * is observed only in onMapReady, and each Loaded state draws polylines and stop markers tagged
 * with their stop. Info-window taps go through the view model, whose stop events, like the posters
 * button, reach the host activity, which must implement Listener.
 */
package shapes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.favorites.RouteDetailViewModel
import app.favorites.RouteDetailViewModel.ViewState
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import app.transit.model.RouteType
import app.viewmodel.EventObserver
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.lib.ui.BaseBindingFragment
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.torravel.univ.R
import com.torravel.univ.databinding.FragmentRouteTripShapesBinding
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivUiStop
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.hideView
import support.util.showView
import tripshapes.TripShapeGroup
import ui.dialog.MapLocationObserver
import ui.dialog.UserLocationBinder
import ui.dialog.ViewStateHelper

/**
 * A route's map: its trip shapes in the route colour and its stops; a stop's info window opens the
 * stop screen, and a button switches to the route's posters.
 */
class RouteTripShapesFragment :
    BaseBindingFragment<FragmentRouteTripShapesBinding>(FragmentRouteTripShapesBinding::class),
    OnMapReadyCallback {

    /**
     * The host activity implements this; onAttach throws ClassCastException if it does not.
     */
    interface Listener {
        fun onRouteTripPostersRequested(composedRouteId: UnivAgencyAndId, type: RouteType)
        fun onStopRouteTimesRequested(uiStop: UnivUiStop)
    }

    private lateinit var listener: Listener
    private val retryHelper = ViewStateHelper()
    private val mapLocationObserver = MapLocationObserver()
    private val userLocationBinder = UserLocationBinder()
    private val configurationsProvider: TransitConfigContext by inject()
    private val iconRenderer: RouteIconRenderer by inject()
    /**
     * Read from the arguments on each access; the !! throws if the fragment was not built by
     * newInstance.
     */
    private val routeId get() = UnivAgencyAndId(requireArguments().getString(ROUTE_ID)!!)
    private val routeType get() = RouteType.fromValue(requireArguments().getInt(ROUTE_TYPE))
    /**
     * Created lazily on first use, which is the retry binding in onViewCreated.
     */
    private val viewModel: RouteDetailViewModel by viewModel { parametersOf(routeId, routeType) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
            ?: throw ClassCastException("$context must implement RouteTripShapesFragment.Listener")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        retryHelper.bindRetry(SharedRetryBinding.bind(view), viewModel::onRetryPressed)
        // The posters request skips the view model and goes straight to the host with the same id
        // and type.
        binding.postersButton.setOnClickListener { listener.onRouteTripPostersRequested(routeId, routeType) }
        (childFragmentManager.findFragmentById(R.id.routeMap) as SupportMapFragment).getMapAsync(this)
    }

    /** The view model is observed from here on, as drawing needs the map. */
    override fun onMapReady(googleMap: GoogleMap) {
        // The stored floats are widened to doubles. The camera starts at INITIAL_ZOOM 11 on this
        // point until draw fits it to the shapes.
        val center = LatLng(requireArguments().getFloat(LAT).toDouble(), requireArguments().getFloat(LNG).toDouble())
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, INITIAL_ZOOM))
        googleMap.uiSettings.isMapToolbarEnabled = false
        // Each stop marker added by draw carries its UnivUiStop as tag, which is cast back here
        // and passed to the view model.
        googleMap.setOnInfoWindowClickListener { marker -> viewModel.onStopClicked(marker.tag as UnivUiStop) }
        mapLocationObserver.observe(this, googleMap, viewModel)
        userLocationBinder.bind(googleMap, viewModel.getUserLocation(), viewLifecycleOwner)
        // The progress bar shows only while Loading. Loading and Loaded hide the retry view, and
        // Error shows it.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                ViewState.Loading -> {
                    binding.progressBar.showView()
                    retryHelper.showContent()
                }
                is ViewState.Loaded -> {
                    binding.progressBar.hideView()
                    retryHelper.showContent()
                    // Each Loaded state draws on top of what is already on the map; nothing is
                    // cleared first.
                    draw(googleMap, state.group)
                }
                ViewState.Error -> {
                    binding.progressBar.hideView()
                    retryHelper.showError()
                }
            }.exhaustive
        }
        // A stop event reaches the host as a request for that stop's times screen.
        viewModel.stopEvents.observe(viewLifecycleOwner, EventObserver { listener.onStopRouteTimesRequested(it) })
    }

    /** Draws the shapes and each stop once, then fits the camera to the shapes. */
    private fun draw(map: GoogleMap, group: TripShapeGroup) {
        // colorHexOf gives hex without '#', so one is prefixed: "E21836" becomes "#E21836".
        // Color.parseColor throws on text it cannot parse.
        val routeConfig = configurationsProvider.resolveContext(group.route.agencyAndType)
        val color = Color.parseColor("#" + routeConfig.colorHexOf(group.route))
        // Inside also, each shape becomes one polyline, while flatMap gathers every shape's points
        // into one list for the camera bounds.
        val points = group.shapes.flatMap { shape ->
            shape.points.map { LatLng(it.lat, it.lng) }
                .also { map.addPolyline(PolylineOptions().color(color).addAll(it)) }
        }
        // Stops are kept once per agencyAndIdString. Shapes with stops [s1, s2] and [s2, s3] give
        // three markers, not four.
        group.shapes.flatMap { it.stops }.distinctBy { it.stop.agencyAndIdString }.forEach { stop ->
            val iconParams = configurationsProvider.resolveContext(stop.agencyAndType).iconSpecFor()(stop)
            val icon = iconRenderer.createIcon(iconParams, STOP_ICON_SCALE)
            map.addMarker(
                MarkerOptions()
                    .position(LatLng(stop.stop.lat.toDouble(), stop.stop.lng.toDouble()))
                    .title(stop.stop.name)
                    .snippet(stop.stop.humanId)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .anchor(0.5f, 0.5f)
            )?.tag = stop
        }
        // LatLngBounds.Builder.build throws when no point was included, so a group with no shape
        // points keeps the initial camera.
        if (points.isNotEmpty()) {
            val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING))
        }
    }

    companion object {
        /**
         * Argument keys written by newInstance and read by the routeId and routeType getters and
         * by onMapReady.
         */
        private const val ROUTE_ID = "route_id"
        private const val ROUTE_TYPE = "route_type"
        private const val LAT = "lat"
        private const val LNG = "lng"
        private const val INITIAL_ZOOM = 11f
        private const val STOP_ICON_SCALE = 0.8f
        private const val BOUNDS_PADDING = 40

        /**
         * The map opens on [lat], [lng]. The backend's trip shapes carry no id, so [shapeId] selects
         * nothing: all the route's shapes are drawn.
         */
        fun newInstance(
            routeId: UnivAgencyAndId,
            routeType: RouteType,
            lat: Float,
            lng: Float,
            @Suppress("UNUSED_PARAMETER") shapeId: String?,
        ) = RouteTripShapesFragment().apply {
            // shapeId is not stored. ROUTE_TYPE holds RouteType.value, which the routeType getter
            // turns back with fromValue.
            arguments = Bundle().apply {
                putString(ROUTE_ID, routeId.agencyAndIdString)
                putInt(ROUTE_TYPE, routeType.value)
                putFloat(LAT, lat)
                putFloat(LNG, lng)
            }
        }
    }
}
