/*
 * Fetches real-time arrivals of a stop: the configuration's real-times key serves as the URL path,
 * the stop id string and type go in the query, and the JSON body decodes into
 * UnivStopRoutesRealTimes.
 */
package favorites

import android.content.Context
import app.transit.data.StopRealtimeSource
import app.transit.data.TransitConfigContext
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes
import kotlinx.serialization.json.Json
import result.Failure
import result.Result

/**
 * Real-time arrivals at a stop, from the configuration's real-times path of the backend.
 */
class DefaultStopRealtimeSource(
    context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val configurationsProvider: TransitConfigContext
) : StopRealtimeSource {

    /**
     * 1 MiB disk cache, created on the first fetch.
     */
    private val client by lazy { backendClient(context, "realTimesCache", 1024L * 1024L) }

    override suspend fun fetchStopRealtime(
        composedStopId: UnivAgencyAndId,
        config: UnivAgencyAndType,
    ): Result<UnivStopRoutesRealTimes, String> {
        // Without a key nothing is requested; with a key k the URL is baseUrl/k?s=stop&t=type.
        val path = configurationsProvider.resolveContext(config).localRealTimesStorageKey
            ?: return Failure("No real-time data for $config")
        return authenticator.fetchWithToken(client, "$baseUrl/$path?s=${composedStopId.agencyAndIdString}&t=${config.type}") {
            // A body that doesn't fit the type throws SerializationException, a RuntimeException,
            // which fetchWithToken turns into a Failure.
            Json.decodeFromString<UnivStopRoutesRealTimes>(it.string())
        }
    }
}
