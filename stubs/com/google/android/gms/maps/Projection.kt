// Stand-in for Google Maps SDK (play-services-maps, not usable here): the visible region of the
// map, computed with Web Mercator from the camera's target and zoom over a fixed viewport of
// 1080 x 1920 px at density 3 (360 x 640 dp), whatever the size of the fragment's view.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

/** A snapshot for the camera position at the time GoogleMap.projection was read. */
class Projection internal constructor(private val camera: CameraPosition) {
    val visibleRegion: VisibleRegion
        get() = MapViewport.visibleRegion(camera)
}

internal object MapViewport {
    const val WIDTH_PX = 1080
    const val HEIGHT_PX = 1920
    const val DENSITY = 3.0
    const val MIN_ZOOM = 2f
    const val MAX_ZOOM = 21f

    /** World width in px at [zoom]: 256 dp at zoom 0. */
    private fun worldPx(zoom: Float) = 256.0 * DENSITY * 2.0.pow(zoom.toDouble())

    // Normalised Web Mercator coordinates: x and y in [0, 1], y growing southwards.
    private fun x(lng: Double) = (lng + 180.0) / 360.0
    private fun y(lat: Double): Double {
        val s = sin(Math.toRadians(lat)).coerceIn(-0.9999999, 0.9999999)
        return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
    }
    private fun lng(x: Double) = x * 360.0 - 180.0
    private fun lat(y: Double) = Math.toDegrees(atan(sinh(PI * (1 - 2 * y))))

    fun visibleRegion(camera: CameraPosition): VisibleRegion {
        val world = worldPx(camera.zoom)
        val cx = x(camera.target.longitude)
        val cy = y(camera.target.latitude)
        val halfW = WIDTH_PX / 2.0 / world
        val halfH = HEIGHT_PX / 2.0 / world
        val north = lat((cy - halfH).coerceIn(0.0, 1.0))
        val south = lat((cy + halfH).coerceIn(0.0, 1.0))
        val (west, east) =
            if (halfW >= 0.5) -180.0 to Math.nextDown(180.0) else lng(cx - halfW) to lng(cx + halfW)
        val nearLeft = LatLng(south, west)
        val farRight = LatLng(north, east)
        return VisibleRegion(nearLeft, LatLng(south, east), LatLng(north, west), farRight, LatLngBounds(nearLeft, farRight))
    }

    /** Camera (tilt and bearing 0) that centres [bounds] at the largest zoom that fits it inside the padding. */
    fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
        val spanX = ((bounds.northeast.longitude - bounds.southwest.longitude) + 360.0) % 360.0 / 360.0
        val top = y(bounds.northeast.latitude)
        val bottom = y(bounds.southwest.latitude)
        val worldAtZero = worldPx(0f)
        val zoomX = log2((WIDTH_PX - 2.0 * padding).coerceAtLeast(1.0) / (spanX * worldAtZero))
        val zoomY = log2((HEIGHT_PX - 2.0 * padding).coerceAtLeast(1.0) / ((bottom - top) * worldAtZero))
        val zoom = minOf(zoomX, zoomY).coerceAtMost(MAX_ZOOM.toDouble()).toFloat()
        val target = LatLng(lat((top + bottom) / 2), bounds.center.longitude)
        return CameraPosition(target, zoom, 0f, 0f)
    }
}
