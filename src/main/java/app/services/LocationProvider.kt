/*
 * Gives the app its location through LocationManager, limited to the GPS and network providers. It
 * counts as available only with the fine location permission and at least one of those providers
 * enabled. Updates and the last-known location both check this first and yield nothing when it
 * fails.
 */
package app.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The device location.
 */
interface LocationProvider {
    /** True when the location permission is granted and a provider is on. */
    fun isAvailable(): Boolean
    fun locationUpdates(): Flow<GeoPoint?>
    suspend fun getLastKnownLocation(): GeoPoint?
    /** Metres between two points. */
    fun distanceBetween(from: GeoPoint, to: GeoPoint): Float
}

/**
 * LocationProvider on Android's own LocationManager.
 */
class AndroidLocationProvider(private val context: Context) : LocationProvider {

    private val manager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * getProviders(true) lists only enabled providers, and the filter then drops every provider
     * other than GPS and network.
     */
    private fun providers() = manager.getProviders(true)
        .filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }

    override fun isAvailable(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED && providers().isNotEmpty()

    @SuppressLint("MissingPermission")
    override fun locationUpdates(): Flow<GeoPoint?> = callbackFlow {
        // trySend drops a fix rather than suspending when the flow's buffer is full.
        val listener = LocationListener { trySend(it.toGeoPoint()) }
        // When location is unavailable, no updates are requested and the flow stays open without
        // emitting until collection ends.
        if (isAvailable()) providers().forEach {
            // Each provider reports no more often than every 10,000 ms, only after at least 10 m
            // of movement, and on the main looper.
            manager.requestLocationUpdates(it, 10_000L, 10f, listener, Looper.getMainLooper())
        }
        awaitClose { manager.removeUpdates(listener) }
    }

    @SuppressLint("MissingPermission")
    override suspend fun getLastKnownLocation(): GeoPoint? =
        if (!isAvailable()) null
        else providers().mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.toGeoPoint()

    override fun distanceBetween(from: GeoPoint, to: GeoPoint): Float {
        val result = FloatArray(1)
        Location.distanceBetween(from.lat, from.lng, to.lat, to.lng, result)
        return result[0]
    }

    private fun Location.toGeoPoint() = GeoPoint(latitude, longitude, if (hasAccuracy()) accuracy else null)
}
