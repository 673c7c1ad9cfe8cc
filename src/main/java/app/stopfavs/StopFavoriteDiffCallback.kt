package app.stopfavs

import adapters.BaseDiffCallback
import com.torravel.univ.domain.entities.UiStopFavorite

/**
 * A favourite is the same row while it points at the same stop; a new name or new routes rebind it.
 */
class StopFavoriteDiffCallback : BaseDiffCallback<UiStopFavorite>() {
    override fun areItemsTheSame(oldItem: UiStopFavorite, newItem: UiStopFavorite): Boolean =
        oldItem.favorite.composedId == newItem.favorite.composedId && oldItem.favorite.type == newItem.favorite.type

    override fun areContentsTheSame(oldItem: UiStopFavorite, newItem: UiStopFavorite): Boolean = oldItem == newItem
}
