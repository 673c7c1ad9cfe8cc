// Stand-in for Google Places' AutocompleteActivity (places SDK): a search box over a few San Diego
// County cities, built in code. A tap finishes with RESULT_OK and the Place; back gives RESULT_CANCELED.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.Place

class AutocompleteActivity : Activity() {

    private var shown: List<City> = CITIES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the field list is read from the intent; other Autocomplete.IntentBuilder settings,
        // such as country filters or an initial query, have no effect here.
        val fields = intent.getStringArrayExtra(Autocomplete.EXTRA_FIELDS)?.toSet()
            ?: Place.Field.values().map { it.name }.toSet()

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CITIES.map { it.name })
        val search = EditText(this).apply { hint = "Search" }
        val list = ListView(this).apply { this.adapter = adapter }

        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty().trim()
                // Matches the five fixed names by substring, ignoring case, while the Places SDK's
                // activity shows predictions fetched from Google's Places service.
                shown = CITIES.filter { it.name.contains(query, ignoreCase = true) }
                adapter.clear()
                adapter.addAll(shown.map { it.name })
            }
        })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra(Autocomplete.EXTRA_PLACE, shown[position].toPlace(fields)))
            finish()
        }

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(search, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        setResult(RESULT_CANCELED)
    }

    private class City(val id: String, val name: String, val lat: Double, val lng: Double) {
        fun toPlace(fields: Set<String>): Place = Place(
            id = id.takeIf { Place.Field.ID.name in fields },
            name = name.takeIf { Place.Field.NAME.name in fields },
            latLng = LatLng(lat, lng).takeIf { Place.Field.LAT_LNG.name in fields },
            addressComponents = AddressComponents(
                listOf(
                    AddressComponent(name, listOf("locality", "political")),
                    AddressComponent("California", listOf("administrative_area_level_1", "political")),
                    AddressComponent("United States", listOf("country", "political"))
                )
            ).takeIf { Place.Field.ADDRESS_COMPONENTS.name in fields }
        )
    }

    companion object {
        /** The result code when autocomplete fails; the Status is read with Autocomplete.getStatusFromIntent. */
        const val RESULT_ERROR = 2

        private val CITIES = listOf(
            City("stub-san-diego", "San Diego", 32.7157, -117.1611),
            City("stub-oceanside", "Oceanside", 33.1959, -117.3795),
            City("stub-escondido", "Escondido", 33.1192, -117.0864),
            City("stub-chula-vista", "Chula Vista", 32.6401, -117.0842),
            City("stub-carlsbad", "Carlsbad", 33.1581, -117.3506)
        )
    }
}
