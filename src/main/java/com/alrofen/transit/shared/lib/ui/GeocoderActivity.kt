/*
 * Hosts a full-screen Places autocomplete limited to cities and then closes itself. The chosen
 * place, a cancellation or an error message goes to the listener of the injected presenter, cast
 * to GeocoderPresenterApi. The activity's own window takes no touches, so the user only interacts
 * with the autocomplete screen it opens. Because every listener call uses ?., a missing listener
 * drops the result silently.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager.LayoutParams
import androidx.appcompat.app.AppCompatActivity
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import contracts.GeocoderPresenter
import logging.Logger
import org.koin.android.ext.android.inject
import presenters.GeocoderPresenterApi

class GeocoderActivity : AppCompatActivity() {

  private val presenter: GeocoderPresenter by inject()

  private fun startPlaceSearch() {
    // Only these fields are requested, so the returned Place carries name, id, coordinates and
    // address components, and other fields are not filled.
    val fields = listOf(
      Place.Field.NAME,
      Place.Field.ID,
      Place.Field.LAT_LNG,
      Place.Field.ADDRESS_COMPONENTS
    )

    // Start the autocomplete intent.
    val intent = Autocomplete.IntentBuilder(
      AutocompleteActivityMode.FULLSCREEN, fields
    )
      .setTypeFilter(TypeFilter.CITIES)
      .build(this)
    startActivityForResult(intent, GEOCODER_ACTIVITY_REQUEST_CODE);
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results for other request codes fall through without finishing this activity.
    if (requestCode == GEOCODER_ACTIVITY_REQUEST_CODE) {
      when (resultCode) {
        RESULT_OK -> {
          if (data != null) {
            val place = Autocomplete.getPlaceFromIntent(data)
            (presenter as GeocoderPresenterApi).listener()?.onPlaceSelected(place)
          } else {
            (presenter as GeocoderPresenterApi).listener()?.onError("Unknown error, result OK but data is null")
          }
        }
        RESULT_CANCELED -> {
          (presenter as GeocoderPresenterApi).listener()?.onCancelled()
        }
        // Without data there is no Status to read, so a fixed message is reported instead.
        AutocompleteActivity.RESULT_ERROR -> {
          val errorMessage =
            if (data != null) {
              val status = Autocomplete.getStatusFromIntent(data)
              status.statusMessage ?: "Unknown error, statusMessage is null"
            } else {
              "Unknown error, data is null"
            }
          (presenter as GeocoderPresenterApi).listener()?.onError(errorMessage)
        }
      }
      // Runs for any result code on this request, including ones matched by no branch above, so
      // the activity never outlives its search.
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With this flag, touches pass to the windows behind, so this transparent-looking host ignores
    // input while the search starts.
    window.addFlags(LayoutParams.FLAG_NOT_TOUCHABLE)
    Logger.debug("GeocoderActivity created")
    startPlaceSearch()
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger.debug("Geocoder Activity Destroyed")
  }

  companion object {
    private const val GEOCODER_ACTIVITY_REQUEST_CODE = 44578
  }
}
