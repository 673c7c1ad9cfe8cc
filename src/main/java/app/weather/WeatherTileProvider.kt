/*
 * Supplies map tiles for a weather overlay by fetching them from a backend with a bearer token,
 * for one layer type at one fixed timestamp. The map calls getTile, which builds the URL, runs the
 * call synchronously and wraps the returned bytes as a 256x256 tile. The companion builds a client
 * backed by a 10 MiB disk cache, so repeated tiles can be served from cache.
 */
package app.weather

import android.content.Context
import auth.Authenticator
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import config.Config
import logging.Logger
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.valueOrNull
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider

class WeatherTileProvider(
    private val client: OkHttpClient,
    private val layerType: MapLayerType,
    private val epochSecond: Long,
    private val authenticator: Authenticator,
    private val appId: String
) : TileProvider, CoroutineScope {

    /**
     * Parent job of this scope. SupervisorJob keeps one failing child from cancelling the others.
     */
    private val job = SupervisorJob()

    companion object {
        fun createHttpClient(context: Context): OkHttpClient {
            val logLevel = HttpLoggingInterceptor.Level.NONE
            // 10L * 1024 * 1024 = 10,485,760 bytes. No timeouts are set, so OkHttp's 10-second
            // defaults apply.
            return OkHttpClient.Builder()
                .cache(Cache(File(context.cacheDir, "weatherTilesCache"), 10L * 1024 * 1024))
                .addInterceptor(HttpLoggingInterceptor().setLevel(logLevel))
                .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(logLevel))
                .build()
        }
    }

    /**
     * Blocks the calling thread for both the token fetch and the HTTP call. A missing token, an
     * out-of-range zoom, a failed call (offline, timeout), a non-2xx status or a null body all
     * yield NO_TILE.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile = runBlocking {
        val token = authenticator.getToken().valueOrNull() ?: return@runBlocking TileProvider.NO_TILE
        buildTileUrl(x, y, zoom)?.let { url ->
            Request.Builder()
                .get()
                .url(url)
                .header("Authorization", "Bearer $token").build().let { request ->
                    try { client.newCall(request).execute() } catch (e: IOException) { null }?.use { response ->
                        if (response.isSuccessful) {
                            // cacheResponse is non-null when the cache served or validated the
                            // response. That fact is only logged here.
                            if (response.cacheResponse != null) {
                                Logger.d("Response is from cache $url")
                            }
                            // Reading the body can fail mid-stream, so it has its own catch. The
                            // 256x256 size is declared and is not checked against the image bytes.
                            try { response.body?.bytes() } catch (e: IOException) { null }?.let { bytes ->
                                Tile(256, 256, bytes)
                            } ?: TileProvider.NO_TILE
                        } else {
                            TileProvider.NO_TILE
                        }
                    } ?: TileProvider.NO_TILE
                }
        } ?: TileProvider.NO_TILE
    }

    /**
     * Scope coroutines run on the main dispatcher under job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    // Tiles are only requested for zoom levels 0 to 10.
    private fun buildTileUrl(x: Int, y: Int, zoom: Int): String? {
        return if (zoom in 0..10) {
            // t carries epochSecond, so each timestamp gets its own URLs and cache entries. For
            // example, x=3, y=5, zoom=4 adds x=3&y=5&z=4.
            Config.backendUrl("https://functions.example/weatherTiles?o=${layerType.code}&x=$x&y=$y&z=$zoom&t=$epochSecond&appId=$appId")
                .also { Logger.d("Tile request = $it") }
        } else {
            null
        }
    }
}
