// View binding of res/layout/weather_section_today.xml, written by hand in the form the generator gives.
// The layout is included in fragment_weather.xml, so bind() takes the include's root.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * Ten TextViews followed by two ImageViews under a LinearLayout root; unlike the now section, both
 * image views come last in the constructor, and bind has to list the ids in that same order.
 */
class WeatherSectionTodayBinding private constructor(
    private val rootView: LinearLayout,
    val todaySummaryTv: TextView,
    val todayTempMaxTv: TextView,
    val todayTempMinTv: TextView,
    val todayHumidityTv: TextView,
    val todayWindSpeedTv: TextView,
    val todayPressureTv: TextView,
    val todayWindBearingTv: TextView,
    val todayPrecipitationIntensityTv: TextView,
    val todaySunriseTv: TextView,
    val todaySunsetTv: TextView,
    val todayIconIv: ImageView,
    val todayPrecipitationIntensistyIv: ImageView,
) : ViewBinding {

    /**
     * Covariant override: callers get the LinearLayout without casting.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Standalone inflation; the parent lends layout params, and addView attaches only on
         * request with a non-null parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.weather_section_today, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Twelve lookups; each one's view type comes from the constructor parameter in its
         * position, so a wrong class under an id throws ClassCastException and a missing id
         * IllegalArgumentException, both at bind time rather than at first use.
         */
        @JvmStatic
        fun bind(view: View) = WeatherSectionTodayBinding(
            view as LinearLayout,
            view.requireViewById(R.id.todaySummaryTv),
            view.requireViewById(R.id.todayTempMaxTv),
            view.requireViewById(R.id.todayTempMinTv),
            view.requireViewById(R.id.todayHumidityTv),
            view.requireViewById(R.id.todayWindSpeedTv),
            view.requireViewById(R.id.todayPressureTv),
            view.requireViewById(R.id.todayWindBearingTv),
            view.requireViewById(R.id.todayPrecipitationIntensityTv),
            view.requireViewById(R.id.todaySunriseTv),
            view.requireViewById(R.id.todaySunsetTv),
            view.requireViewById(R.id.todayIconIv),
            view.requireViewById(R.id.todayPrecipitationIntensistyIv),
        )
    }
}
