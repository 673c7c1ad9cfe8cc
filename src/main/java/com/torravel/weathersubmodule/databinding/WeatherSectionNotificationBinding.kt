// View binding of res/layout/weather_section_notification.xml, written by hand in the form the generator gives.
// The layout is included in fragment_weather.xml, so bind() takes the include's root.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import com.torravel.weathersubmodule.R

/**
 * Exposes the switch and two buttons found once at bind time; listeners and checked state are left
 * to whoever holds the binding.
 */
class WeatherSectionNotificationBinding private constructor(
    private val rootView: LinearLayout,
    val notificationSwitch: SwitchMaterial,
    val notificationHelpButton: Button,
    val notificationOpenAppButton: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Same inflate path as the other sections: layout params come from the parent, and
         * attaching is done by addView only on request.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.weather_section_notification, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * notificationSwitch must be a SwitchMaterial or subclass and the two buttons Button or
         * subclasses, else ClassCastException; a missing id throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View) = WeatherSectionNotificationBinding(
            view as LinearLayout,
            view.requireViewById(R.id.notificationSwitch),
            view.requireViewById(R.id.notificationHelpButton),
            view.requireViewById(R.id.notificationOpenAppButton),
        )
    }
}
