package contracts

import com.alrofen.transit.shared.mvp.domain.entities.location.GeocoderPlace

/**
 * Place search for a caller: opens the search screen and hands the chosen place on.
 */
interface GeocoderPresenter {
    /** [onResult] receives the chosen place, or null when the search is cancelled or fails. */
    fun searchPlace(onResult: (GeocoderPlace?) -> Unit)
}
