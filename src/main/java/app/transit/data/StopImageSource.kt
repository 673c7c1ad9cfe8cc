/*
 * Declares a suspend download of one stop's image as raw bytes, or a String error.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import result.Result

interface StopImageSource {
    suspend fun fetchStopImage(
        composedStopId: UnivAgencyAndId,
        config: UnivAgencyAndType,
    ): Result<ByteArray, String>
}
