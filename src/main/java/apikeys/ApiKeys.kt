package apikeys

import app.weather.WeatherTileProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The key the app sends to the weather service as appId, and the client of its map tiles.
 */
object ApiKeys {
    private const val WEATHER_APP_ID = "weather_app_id"

    fun apiKeyParams(key: String) = mapOf(WEATHER_APP_ID to key)

    fun koinModule() = module {
        single(named(WEATHER_APP_ID)) { getProperty<String>(WEATHER_APP_ID) }
        single(named("weather_tiles_client")) { WeatherTileProvider.createHttpClient(androidContext()) }
    }
}
