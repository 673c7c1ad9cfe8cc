// View binding of res/layout/fragment_weather.xml, written by hand in the form the generator gives.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * The weather screen: a progress layer and bar over a content column made of eight included
 * sections, from now to the notification, each exposed as its own binding.
 */
class FragmentWeatherBinding private constructor(
    private val rootView: FrameLayout,
    val progressLayerView: View,
    val weatherProgressPb: ProgressBar,
    val contentLayout: LinearLayout,
    val includedNow: WeatherSectionNowBinding,
    val includedNextMinutes: WeatherSectionNextMinutesBinding,
    val includedToday: WeatherSectionTodayBinding,
    val includedNextHours: WeatherSectionNextHoursBinding,
    val includedNextDays: WeatherSectionNextDaysBinding,
    val includedMonthForecast: WeatherSectionMonthBinding,
    val includedMap: WeatherSectionMapBinding,
    val includedNotification: WeatherSectionNotificationBinding,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The parent is used for layout params only; the view is added to it afterwards when
         * attachToParent is true and the parent is not null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_weather, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Each include is found by its include id, which replaces the included layout's root id.
         * That root is handed to the section's own bind, which looks up the section's views inside
         * it. A missing include or section view throws here, so the whole screen binds or fails at
         * once.
         */
        @JvmStatic
        fun bind(view: View) = FragmentWeatherBinding(
            view as FrameLayout,
            view.requireViewById(R.id.progressLayerView),
            view.requireViewById(R.id.weatherProgressPb),
            view.requireViewById(R.id.contentLayout),
            WeatherSectionNowBinding.bind(view.requireViewById(R.id.includedNow)),
            WeatherSectionNextMinutesBinding.bind(view.requireViewById(R.id.includedNextMinutes)),
            WeatherSectionTodayBinding.bind(view.requireViewById(R.id.includedToday)),
            WeatherSectionNextHoursBinding.bind(view.requireViewById(R.id.includedNextHours)),
            WeatherSectionNextDaysBinding.bind(view.requireViewById(R.id.includedNextDays)),
            WeatherSectionMonthBinding.bind(view.requireViewById(R.id.includedMonthForecast)),
            WeatherSectionMapBinding.bind(view.requireViewById(R.id.includedMap)),
            WeatherSectionNotificationBinding.bind(view.requireViewById(R.id.includedNotification)),
        )
    }
}
