package model

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.lib.entities.FirebaseUnivFavModel

/**
 * Converts favourites to and from their Firestore documents.
 */
object FavoriteMapper {

    /**
     * One document per stop and route type, whatever the custom name.
     */
    fun toDocumentId(favorite: UnivFavorite): String = "${favorite.composedId.agencyAndIdString}_${favorite.type}"

    fun toFirebaseModel(favorite: UnivFavorite) = FirebaseUnivFavModel(
        a = favorite.composedId.agencyId,
        t = favorite.type,
        i = favorite.composedId.id,
        n = favorite.customName
    )

    fun toUnivFavorite(model: FirebaseUnivFavModel) =
        UnivFavorite(UnivAgencyAndId(model.a!!, model.i!!), model.t!!, model.n)
}
