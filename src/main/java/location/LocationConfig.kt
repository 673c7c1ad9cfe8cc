package location

import app.services.AndroidLocationProvider
import app.services.LocationProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app's home place (name, centre, agency) and the device location.
 */
object LocationConfig {
    const val LOCATION_NAME = "location_name"
    const val LOCATION_LATITUDE = "location_latitude"
    const val LOCATION_LONGITUDE = "location_longitude"
    const val LOCATION_AGENCY = "location_agency"

    fun locationParams(name: String, latitude: String, longitude: String, agency: String) = mapOf(
        LOCATION_NAME to name,
        LOCATION_LATITUDE to latitude,
        LOCATION_LONGITUDE to longitude,
        LOCATION_AGENCY to agency,
    )

    fun koinModule() = module {
        single<LocationProvider> { AndroidLocationProvider(androidContext()) }
    }
}
