/*
 * When the device reports no connection, rewrites each outgoing request so OkHttp answers only
 * from its cache. With a connection, the request passes through unchanged.
 */
package app.weather

import android.content.Context
import java.util.concurrent.TimeUnit
import logging.Logger
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import support.util.isNetworkConnected

class OfflineCacheInterceptor(private val context: Context): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Without a network, serve only cached responses that are at most 15 minutes stale.
        if (!context.isNetworkConnected()) {
            Logger.d("OkHttp", "Weather, No network available")
            val cacheControl = CacheControl.Builder()
                .onlyIfCached()
                .maxStale(900, TimeUnit.SECONDS)
                .build()
            request = request.newBuilder()
                .cacheControl(cacheControl)
                .build()
        }

        // If no cached entry fits, OkHttp's onlyIfCached gives back a 504 response instead of
        // trying the network.
        return chain.proceed(request)
    }
}
