// Stand-in for Google Maps SDK (play-services-maps, not usable here): a plain androidx Fragment
// whose "map" is a light-grey view. getMapAsync posts onMapReady on the main thread with the
// fragment's one GoogleMap.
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
    private val map by lazy { GoogleMap() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            setBackgroundColor(0xFFE5E3DF.toInt())
            map.attach(this)
        }

    override fun onDestroyView() {
        map.attach(null)
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
