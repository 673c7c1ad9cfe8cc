/*
 * Fetches a stop's departures image as raw bytes from the stopImage endpoint, but only for
 * configurations whose resolved context has a real-times key; the key gates the call and is not
 * part of the URL.
 */
package favorites

import android.content.Context
import app.transit.data.StopImageSource
import app.transit.data.TransitConfigContext
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import result.Failure
import result.Result

/**
 * The backend's real-time departures image of a stop, for configurations with real-time data.
 */
class DefaultStopImageSource(
    context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val configurationsProvider: TransitConfigContext
) : StopImageSource {

    /**
     * 4 MiB disk cache under stopImagesCache, created on the first fetch.
     */
    private val client by lazy { backendClient(context, "stopImagesCache", 4L * 1024L * 1024L) }

    override suspend fun fetchStopImage(
        composedStopId: UnivAgencyAndId,
        config: UnivAgencyAndType,
    ): Result<ByteArray, String> {
        // Returns before any network call when the configuration has no real-time key.
        if (configurationsProvider.resolveContext(config).localRealTimesStorageKey == null) {
            return Failure("No real-time data for $config")
        }
        return authenticator.fetchWithToken(client, "$baseUrl/stopImage?s=${composedStopId.agencyAndIdString}&t=${config.type}") {
            it.bytes()
        }
    }
}
