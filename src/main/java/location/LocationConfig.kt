/*
 * Holds the keys of the home place's Koin properties and the Koin module that builds the location,
 * weather and rating objects. The module reads the place's name and coordinates with getProperty,
 * so these properties have to be set before WeatherProvider or WeatherViewModel is first created.
 * locationParams builds a map under the same keys.
 */
package location

import android.content.Context
import app.services.AndroidLocationProvider
import app.services.LocationProvider
import app.weather.WeatherNotificationPrefs
import app.weather.WeatherProvider
import app.weather.map.WeatherMapViewModel
import app.weather.map.WeatherMiniWidgetViewModel
import app.weather.map.WeatherViewModel
import app.weather.repo.RefreshController
import app.weather.repo.WeatherRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import rating.AskRatingPreferences
import rating.AskRatingStatusProvider
import weatherholder.WeatherHolderPresenter

/**
 * The app's home place (name, centre, agency), the device location, and the weather of the place.
 */
object LocationConfig {
    const val LOCATION_NAME = "location_name"
    const val LOCATION_LATITUDE = "location_latitude"
    const val LOCATION_LONGITUDE = "location_longitude"
    const val LOCATION_AGENCY = "location_agency"

    /**
     * Each value is stored under the constant that koinModule reads, so loading this map as Koin
     * properties supplies the place's name, coordinates and agency.
     */
    fun locationParams(name: String, latitude: String, longitude: String, agency: String) = mapOf(
        LOCATION_NAME to name,
        LOCATION_LATITUDE to latitude,
        LOCATION_LONGITUDE to longitude,
        LOCATION_AGENCY to agency,
    )

    fun koinModule() = module {
        single<LocationProvider> { AndroidLocationProvider(androidContext()) }

        // A single WeatherProvider for the app, built on first request; the coordinates are read
        // at that moment and do not change later.
        single<WeatherRepository> {
            WeatherProvider(
                androidContext(),
                get(),
                get(named("weather_app_id")),
                getProperty(LOCATION_LATITUDE),
                getProperty(LOCATION_LONGITUDE),
            )
        }
        // Reads and writes go to the same "weather" preferences file, through one editor created
        // here.
        single<RefreshController> {
            val preferences = androidContext().getSharedPreferences("weather", Context.MODE_PRIVATE)
            WeatherNotificationPrefs(preferences, preferences.edit())
        }
        // A factory, so each request gets a new view model, given the place's name from the
        // properties.
        factory { WeatherViewModel(get(), getProperty(LOCATION_NAME), get(), get()) }
        factory { WeatherMapViewModel(get()) }
        factory { WeatherMiniWidgetViewModel(get()) }

        // Rating state is kept in its own "rating" preferences file, separate from the weather
        // one.
        single<AskRatingStatusProvider> {
            AskRatingPreferences(androidContext().getSharedPreferences("rating", Context.MODE_PRIVATE))
        }
        // The View is a parameter, so callers must pass it with parametersOf when they request the
        // presenter.
        factory { (view: WeatherHolderPresenter.View) -> WeatherHolderPresenter(view, get()) }
    }
}
