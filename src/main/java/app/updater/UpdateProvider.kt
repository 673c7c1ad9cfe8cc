/*
 * Fetches a JSON update configuration over HTTP and turns it into UpdateOptions for the Updater
 * interface. Requests go through a lazily built OkHttp client. Its application interceptor forces
 * a cached answer when the device reports no connection, and a network interceptor marks each real
 * response cacheable for an hour so the disk cache can serve it later. getUpdateOptionsResult runs
 * on the IO dispatcher, decodes the body as RemoteUpdateInfo and passes it to UpdateOptionsMapper
 * with app and device details. HTTP failures and IOExceptions come back as UpdateOptions.Error
 * instead of being thrown.
 */
package app.updater

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.alrofen.common.updater.mvp.domain.RemoteUpdateInfo
import com.alrofen.common.updater.mvp.domain.UpdateOptions
import java.io.File
import java.io.IOException
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import logging.Logger
import mapping.UpdateOptionsMapper
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import support.util.isNetworkConnected
import updater.Updater

/**
 * The default cache lives in updaterCache under the app cache directory and is capped at 10 * 1024
 * = 10240 bytes; baseUrl and jsonConfigFile are joined with no separator added between them.
 */
class UpdateProvider(
    val context: Context,
    val cache: Cache = Cache(File(context.cacheDir, "updaterCache"), 10L * 1024L),
    val baseUrl: String,
    val jsonConfigFile: String
) : Updater {

    private val httpClient: OkHttpClient by lazy {
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        val interceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }

        OkHttpClient.Builder()
            .cache(cache)
            .addNetworkInterceptor(object :
                Interceptor {
                // Runs only when OkHttp actually goes to the network, not on a cache hit;
                // overriding Cache-Control lets the response be stored and treated as fresh for
                // 3600 seconds whatever header the server sent.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    Logger.debug("OkHttp", "Executing ACTUAL NETWORK call")
                    val response = chain.proceed(request)
                    return response.newBuilder()
                        .header("Cache-Control", "public, max-age=3600")
                        .build()
                }
            })
            .addInterceptor(interceptor = object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    // When offline, FORCE_CACHE allows only a stored response; if none exists
                    // OkHttp answers with status 504, which the caller reports as an Error
                    // carrying that code.
                    val response = if (!context.isNetworkConnected()) {
                        Logger.debug("OkHttp", "No network available, requesting data from cache")
                        val cacheRequest = request
                            .newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build()
                        val fResponse = chain.proceed(cacheRequest)
                        Logger.debug("OkHttp", "Using forced cached response")
                        fResponse
                    } else {
                        Logger.debug("OkHttp", "Network is available")
                        chain.proceed(request)
                    }
                    return response
                }
            })
            .addInterceptor(interceptor)
            .addNetworkInterceptor(httpLoggingInterceptor)
            .build()
    }

    override suspend fun getUpdateOptionsResult(): UpdateOptions = withContext(Dispatchers.IO) {
        val endpoint = baseUrl + jsonConfigFile
        val request: Request = Request.Builder()
            .url(endpoint)
            .get()
            .build()
        return@withContext try {
            val response = httpClient.newCall(request).execute()
            // use closes the response on every path, including the returns out of withContext
            // inside it.
            response.use {
                if (response.isSuccessful) {
                    val body = response.body!!
                    val responseString = body.string()
                    // Only IOException is caught below, so a body that fails to decode raises an
                    // exception from this call rather than producing an Error result.
                    val updateInfo =
                        Json.decodeFromString(Json.serializersModule.serializer(typeOf<RemoteUpdateInfo>()), responseString) as RemoteUpdateInfo
                    return@withContext UpdateOptionsMapper.map(
                        updateInfo,
                        isDisabled(),
                        getAppVersionCode(),
                        getSdkVersion()
                    )
                } else {
                    return@withContext UpdateOptions.Error(IOException("Network Error, status code: ${response.code}"))
                }
            }
        } catch (e: IOException) {
            return@withContext UpdateOptions.Error(e)
        }
    }

    private fun isDisabled(): Boolean = false

    private fun getSdkVersion() = Build.VERSION.SDK_INT

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    private fun getAppVersionCode(): Long {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            PackageInfoCompat.getLongVersionCode(pInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("getAppVersionCode error", e)
            -1L
        }
    }
}
