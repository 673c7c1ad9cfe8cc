// View binding of res/layout/weather_section_map.xml, written by hand in the form the generator gives.
// The layout is included in fragment_weather.xml, so bind() takes the include's root.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

class WeatherSectionMapBinding private constructor(
    private val rootView: LinearLayout,
    val expandMapButton: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.weather_section_map, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = WeatherSectionMapBinding(
            view as LinearLayout,
            view.requireViewById(R.id.expandMapButton),
        )
    }
}
