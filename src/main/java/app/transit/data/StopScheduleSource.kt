/*
 * Declares a suspend fetch of scheduled route times for one stop under a configuration, or a
 * String error.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import result.Result

interface StopScheduleSource {
    suspend fun fetchStopSchedule(
        composedStopId: UnivAgencyAndId,
        config: UnivAgencyAndType,
    ): Result<UnivStopRoutesScheduledTimes, String>
}
