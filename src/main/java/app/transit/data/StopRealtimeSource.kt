/*
 * Declares a suspend fetch of real-time route times for one stop under a configuration, or a
 * String error.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes
import result.Result

interface StopRealtimeSource {
    suspend fun fetchStopRealtime(
        composedStopId: UnivAgencyAndId,
        config: UnivAgencyAndType,
    ): Result<UnivStopRoutesRealTimes, String>
}
