// Stand-in for Google Maps SDK (play-services-maps, not usable here): a plain androidx Fragment
// whose "map" is a light-grey view. getMapAsync posts onMapReady on the main thread with the
// GoogleMap of the fragment's current view; a new view gets a new, empty map.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {
    private var map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            setBackgroundColor(0xFFE5E3DF.toInt())
            map.attach(this)
        }

    override fun onDestroyView() {
        map.attach(null)
        map = GoogleMap()
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
