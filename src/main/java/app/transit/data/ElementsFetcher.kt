/*
 * Declares a suspend fetch of the elements container for one agency-and-type, failing with a
 * String.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivElementsContainer
import result.Result

interface ElementsFetcher {
    suspend fun fetchElements(config: UnivAgencyAndType): Result<UnivElementsContainer, String>
}
