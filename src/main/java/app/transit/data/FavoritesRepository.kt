/*
 * Declares per-user favorites storage keyed by uid: observeFavorites streams the list for the
 * given configs as a Flow, and save, update and remove return nothing.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import kotlinx.coroutines.flow.Flow
import result.Result

interface FavoritesRepository {
    fun observeFavorites(uid: String, configList: List<UnivAgencyAndType>): Flow<Result<List<UnivFavorite>, String>>

    fun saveFavorite(uid: String, favorite: UnivFavorite)
    /**
     * The only suspending writer; it yields NoFavorite, Exists wrapping a UnivFavorite, or a
     * String error.
     */
    suspend fun addFavorite(uid: String, favorite: UnivFavorite): Result<FavoriteResult, String>
    fun updateFavorite(uid: String, favorite: UnivFavorite)
    fun removeFavorite(uid: String, favorite: UnivFavorite)

    sealed class FavoriteResult {
        object NoFavorite : FavoriteResult()
        data class Exists(val favorite: UnivFavorite) : FavoriteResult()
    }
}
