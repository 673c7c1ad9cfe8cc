/*
 * Fetches current and month-long weather for one fixed coordinate pair from a backend and decodes
 * the JSON into domain entities, reporting problems as Result values. Each fetch first asks the
 * authenticator for a token. It then builds a GET request that carries the bearer token, app id
 * and device language, and runs it blocking on the IO dispatcher through one shared client. That
 * client has a small disk cache and routes calls through OfflineCacheInterceptor, so calls made
 * offline can still be served from cache. Measurement units are chosen separately, from the device
 * locale's country.
 */
package app.weather

import android.content.Context
import androidx.core.os.ConfigurationCompat
import app.weather.repo.WeatherRepository
import auth.Authenticator
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import config.Config
import logging.Logger
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Failure
import result.Result
import result.Success

internal class WeatherProvider(
    private val context: Context,
    private val authenticator: Authenticator,
    private val appId: String,
    private val lat: String,
    private val lng: String,
) : WeatherRepository {

    /**
     * Built on first use and then shared by both fetches. The cache sits in weatherCache under the
     * app cache dir, capped at 1024*1024 = 1,048,576 bytes. The offline interceptor is added as an
     * application interceptor, so it rewrites the request before the cache is consulted.
     */
    private val httpClient: OkHttpClient by lazy {
        // Both logging interceptors use this level, and at NONE they log nothing.
        val loggingLevel = HttpLoggingInterceptor.Level.NONE
        OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "weatherCache"), (1024 * 1024).toLong()))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().setLevel(loggingLevel))
            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(loggingLevel))
            .addInterceptor(OfflineCacheInterceptor(context))
            .build()
    }

    companion object {
        /**
         * A getter, so the base URL is resolved from Config on every request rather than once.
         */
        private val API_URL get() = Config.backendUrl("https://functions.example/")
    }

    override suspend fun fetchMonthForecast(): Result<MonthForecastWeatherData, String> =
        getMonthWeatherData(lat, lng)

    override suspend fun fetchWeatherData(): Result<WeatherData, String> =
        getWeatherData(lat, lng)

    /**
     * A token failure is returned as is, with no network call. An IOException becomes a logged
     * Failure. Other exceptions, such as a decoding error from Json, are not caught and reach the
     * caller.
     */
    suspend fun getMonthWeatherData(lat: String, lng: String): Result<MonthForecastWeatherData, String> =
        withContext(Dispatchers.IO) {
            when (val tokenResult = authenticator.getToken()) {
                is Success -> {
                    val token = tokenResult.value
                    try {
                        // use closes the response, and with it the body stream, once decoding has
                        // finished.
                        httpClient.newCall(createMonthWeatherRequest(lat, lng, token)).execute()
                            .use { response ->
                                if (response.isSuccessful) {
                                    response.body?.byteStream()?.let { json ->
                                        Success(
                                            Json.decodeFromStream<MonthForecastWeatherData>(json)
                                        )
                                    } ?: Failure("Body is null or empty")
                                } else {
                                    "Api Error code: ${response.code}".also { error ->
                                        Logger.e(error)
                                    }.let { Failure(it) }
                                }
                            }
                    } catch (e: IOException) {
                        "getMonthWeatherData error: ${e.localizedMessage}".also { error ->
                            Logger.e(error, e)
                        }.let { Failure(it) }
                    }
                }
                is Failure -> tokenResult
            }
        }

    /**
     * Follows the same flow as getMonthWeatherData, but for the current-weather path and
     * WeatherData.
     */
    suspend fun getWeatherData(lat: String, lng: String): Result<WeatherData, String> =
        withContext(Dispatchers.IO) {
            when (val tokenResult = authenticator.getToken()) {
                is Success -> {
                    val token = tokenResult.value
                    try {
                        httpClient.newCall(createWeatherRequest(lat, lng, token)).execute()
                            .use { response ->
                                if (response.isSuccessful) {
                                    response.body?.byteStream()?.let { json ->
                                        Success(
                                            Json.decodeFromStream<WeatherData>(json)
                                        )
                                    } ?: Failure("Body is null or empty")
                                } else {
                                    "Api Error code: ${response.code}".also { error ->
                                        Logger.e(error)
                                    }.let { Failure(it) }
                                }
                            }
                    } catch (e: IOException) {
                        "getWeatherData error: ${e.localizedMessage}".also { error ->
                            Logger.e(error, e)
                        }.let { Failure(it) }
                    }
                }
                is Failure -> tokenResult
            }
        }

    private fun createWeatherRequest(lat: String, lng: String, token: String): Request {
        // Takes the language of the first configured locale, e.g. "en" for en-US. The !! throws if
        // the locale list yields null.
        val lang = ConfigurationCompat.getLocales(context.resources.configuration)[0]!!.language
        // For example, lat 52.5 and lng 13.4 give API_URL +
        // "weather?lat=52.5&lng=13.4&appId=<appId>&lang=en".
        return Request.Builder()
            .url("$API_URL$weatherPath?lat=$lat&lng=$lng&appId=$appId&lang=$lang")
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
    }

    private fun createMonthWeatherRequest(lat: String, lng: String, token: String): Request {
        val lang = ConfigurationCompat.getLocales(context.resources.configuration)[0]!!.language
        // Differs from createWeatherRequest only in using monthWeatherPath.
        return Request.Builder()
            .url("$API_URL$monthWeatherPath?lat=$lat&lng=$lng&appId=$appId&lang=$lang")
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
    }

    private val weatherPath
        get() = "weather"

    private val monthWeatherPath
        get() = "monthWeather"

    /**
     * Checks the first locale's country in order. US and CA get their own units, GB and UK both
     * map to UK, and every other country falls back to SI.
     */
    override fun getUnits(): Units {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]!!
        Logger.d("Weather, current locale ${locale.country}")

        return when {
            locale.country == "US" -> Units.US
            locale.country == "CA" -> Units.CA
            locale.country == "GB" -> Units.UK
            locale.country == "UK" -> Units.UK
            else -> Units.SI
        }
    }
}
