// Stand-in for Google Maps SDK (play-services-maps, not usable here): a map that draws nothing but
// keeps what the code adds (markers, polylines, tile overlays, camera, UI settings, my-location
// flag) and calls the registered listeners at the natural moments:
// - moveCamera/animateCamera set the camera at once (zoom clamped to [2, 21] and the zoom
//   preferences), then post onCameraIdle on the main thread (one post for several moves in a
//   row); the map also goes idle once when its view is created;
// - a click on the map's grey view closes the info window; Marker.showInfoWindow()
//   builds the window from the InfoWindowAdapter (else a default title/snippet TextView), shows it
//   centred over the grey view, and a click on it is an info-window click.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import org.json.JSONArray

class GoogleMap internal constructor() {

    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnInfoWindowClickListener { fun onInfoWindowClick(marker: Marker) }

    /** getInfoWindow gives the whole window; if it returns null, getInfoContents gives its contents. */
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    private val handler = Handler(Looper.getMainLooper())
    private val markerList = ArrayList<Marker>()
    private val polylineList = ArrayList<Polyline>()
    private val overlayList = ArrayList<TileOverlay>()
    private var container: FrameLayout? = null
    private var idlePending = false
    private var minZoomPreference = MapViewport.MIN_ZOOM
    private var maxZoomPreference = MapViewport.MAX_ZOOM

    private var cameraIdleListener: OnCameraIdleListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null

    var cameraPosition: CameraPosition = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), MapViewport.MIN_ZOOM)
        private set
    val uiSettings = UiSettings()
    val projection: Projection get() = Projection(cameraPosition)
    var isMyLocationEnabled = false

    // Stand-in only (no such getters in the SDK): what the code has put on the map.
    val markers: List<Marker> get() = markerList.toList()
    val polylines: List<Polyline> get() = polylineList.toList()
    val tileOverlays: List<TileOverlay> get() = overlayList.toList()
    /** The info window's view while one is shown (null without a view or before one is shown). */
    var infoWindowView: View? = null; private set
    private var infoWindowMarker: Marker? = null

    fun addMarker(options: MarkerOptions): Marker? = Marker(this, options).also { markerList += it }
    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options).also { polylineList += it }
    fun addTileOverlay(options: TileOverlayOptions): TileOverlay? = TileOverlay(this, options).also { overlayList += it }

    internal fun removeMarker(marker: Marker) {
        if (infoWindowMarker === marker) hideInfoWindow()
        markerList.remove(marker)
    }
    internal fun removePolyline(polyline: Polyline) { polylineList.remove(polyline) }
    internal fun removeTileOverlay(overlay: TileOverlay) { overlayList.remove(overlay) }

    fun moveCamera(update: CameraUpdate) = setCamera(update.transform(cameraPosition))

    /** No animation: the camera is set at once, as by [moveCamera]. */
    fun animateCamera(update: CameraUpdate) = setCamera(update.transform(cameraPosition))

    fun setMinZoomPreference(minZoomPreference: Float) {
        this.minZoomPreference = minZoomPreference.coerceIn(MapViewport.MIN_ZOOM, MapViewport.MAX_ZOOM)
        if (maxZoomPreference < this.minZoomPreference) maxZoomPreference = this.minZoomPreference
        clampCamera()
    }

    fun setMaxZoomPreference(maxZoomPreference: Float) {
        this.maxZoomPreference = maxZoomPreference.coerceIn(MapViewport.MIN_ZOOM, MapViewport.MAX_ZOOM)
        if (minZoomPreference > this.maxZoomPreference) minZoomPreference = this.maxZoomPreference
        clampCamera()
    }

    private fun setCamera(position: CameraPosition) {
        val zoom = position.zoom.coerceIn(minZoomPreference, maxZoomPreference)
        cameraPosition = if (zoom == position.zoom) position else CameraPosition(position.target, zoom, position.tilt, position.bearing)
        postCameraIdle()
    }

    /** Moves the camera only if its zoom is outside the zoom preferences. */
    private fun clampCamera() {
        if (cameraPosition.zoom !in minZoomPreference..maxZoomPreference) setCamera(cameraPosition)
    }

    private fun postCameraIdle() {
        if (idlePending) return
        idlePending = true
        handler.post {
            idlePending = false
            cameraIdleListener?.onCameraIdle()
        }
    }

    /** Returns true if the style's JSON is a JSON array, as a style is; nothing is drawn. */
    fun setMapStyle(style: MapStyleOptions?): Boolean = style == null || runCatching { JSONArray(style.json) }.isSuccess

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) { infoWindowAdapter = adapter }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }
    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) { infoWindowClickListener = listener }

    internal fun showInfoWindow(marker: Marker) {
        if (marker !in markerList || !marker.isVisible) return
        hideInfoWindow()
        val adapter = infoWindowAdapter
        val view = adapter?.getInfoWindow(marker) ?: adapter?.getInfoContents(marker) ?: defaultInfoWindow(marker)
        if (view == null && marker.title == null) return
        infoWindowMarker = marker
        infoWindowView = view
        view ?: return
        (view.parent as? FrameLayout)?.removeView(view)
        view.setOnClickListener { infoWindowClickListener?.onInfoWindowClick(marker) }
        container?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun defaultInfoWindow(marker: Marker): View? {
        val context = container?.context ?: return null
        val title = marker.title ?: return null
        return TextView(context).apply {
            text = listOfNotNull(title, marker.snippet).joinToString("\n")
            setBackgroundColor(0xFFFFFFFF.toInt())
            setPadding(24, 16, 24, 16)
        }
    }

    internal fun hideInfoWindow() {
        infoWindowView?.let { container?.removeView(it) }
        infoWindowView = null
        infoWindowMarker = null
    }

    /** Called by SupportMapFragment with its grey view when created, and with null when destroyed. */
    internal fun attach(view: FrameLayout?) {
        hideInfoWindow()
        container = view
        if (view == null) return
        view.setOnClickListener { hideInfoWindow() }
        postCameraIdle()
    }
}
