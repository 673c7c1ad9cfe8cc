package presenters

import com.google.android.libraries.places.api.model.Place

/**
 * What GeocoderActivity reports to: the place picked in the search, an error, or a cancel.
 */
interface GeocoderPresenterApi {
    fun listener(): Listener?

    interface Listener {
        fun onPlaceSelected(place: Place)
        fun onError(message: String)
        fun onCancelled()
    }
}
