/*
 * Bridges a place search to GeocoderActivity. searchPlace stores a listener and starts the
 * activity, and the activity reaches that listener through listener(). Only one search is tracked,
 * since each call replaces the listener.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.content.Intent
import com.alrofen.transit.shared.mvp.domain.entities.location.GeocoderPlace
import com.google.android.libraries.places.api.model.Place
import contracts.GeocoderPresenter
import logging.Logger
import presenters.GeocoderPresenterApi

/**
 * Starts GeocoderActivity and turns what it reports into a [GeocoderPlace] for the caller.
 */
class DefaultGeocoderPresenter(private val context: Context) : GeocoderPresenter, GeocoderPresenterApi {

    private var listener: GeocoderPresenterApi.Listener? = null

    override fun listener(): GeocoderPresenterApi.Listener? = listener

    override fun searchPlace(onResult: (GeocoderPlace?) -> Unit) {
        // Selection, error and cancellation each call onResult once, passing null on error and on
        // cancel.
        listener = object : GeocoderPresenterApi.Listener {
            override fun onPlaceSelected(place: Place) = onResult(place.toGeocoderPlace())

            override fun onError(message: String) {
                Logger.error("Place search failed: $message")
                onResult(null)
            }

            override fun onCancelled() = onResult(null)
        }
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        context.startActivity(Intent(context, GeocoderActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Null for a place without coordinates. */
    private fun Place.toGeocoderPlace(): GeocoderPlace? = latLng?.let { latLng ->
        val components = addressComponents?.asList().orEmpty()
        // Name of the first component whose types contain the given type, or null if none does.
        fun component(type: String) = components.firstOrNull { type in it.types }?.name
        // The region comes from the administrative_area_level_1 component and the country from the
        // country component; either may be null.
        GeocoderPlace(latLng.latitude, latLng.longitude, name, component("administrative_area_level_1"), id, component("country"))
    }
}
