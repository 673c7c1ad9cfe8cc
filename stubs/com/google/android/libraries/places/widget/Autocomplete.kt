// Stand-in for Google Places' Autocomplete (places SDK): builds the Intent for the stand-in
// AutocompleteActivity and reads its result.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {

    internal const val EXTRA_FIELDS = "places.fields"
    internal const val EXTRA_PLACE = "places.place"
    internal const val EXTRA_STATUS = "places.status"

    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        private var typeFilter: TypeFilter? = null

        fun setTypeFilter(typeFilter: TypeFilter?): IntentBuilder = apply { this.typeFilter = typeFilter }

        /**
         * The mode and type filter are never put in the Intent, so they change nothing here,
         * unlike the SDK, where they pick overlay or full screen and limit the suggestions.
         */
        fun build(context: Context): Intent =
            Intent(context, AutocompleteActivity::class.java)
                .putExtra(EXTRA_FIELDS, fields.map { it.name }.toTypedArray())
    }

    @JvmStatic
    fun getPlaceFromIntent(intent: Intent): Place =
        IntentCompat.getParcelableExtra(intent, EXTRA_PLACE, Place::class.java)
            ?: throw IllegalArgumentException("The intent holds no Place")

    @JvmStatic
    fun getStatusFromIntent(intent: Intent): Status =
        IntentCompat.getParcelableExtra(intent, EXTRA_STATUS, Status::class.java) ?: Status.RESULT_INTERNAL_ERROR
}
