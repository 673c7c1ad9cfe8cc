// View binding of res/layout/weather_section_now.xml, written by hand in the form the generator gives.
// The layout is included in fragment_weather.xml, so bind() takes the include's root.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * Nine TextViews, two ImageViews and one Button under a LinearLayout root. Field names equal the
 * ids they are looked up by, including nowPrecipitationIntensistyIv, so renaming a field needs no
 * layout change, but renaming an id needs the same change in bind.
 */
class WeatherSectionNowBinding private constructor(
    private val rootView: LinearLayout,
    val nowLocationTv: TextView,
    val nowSummaryTv: TextView,
    val nowTemperatureTv: TextView,
    val nowFeltTemperatureTv: TextView,
    val nowHumidityTv: TextView,
    val nowWindSpeedTv: TextView,
    val nowWindBearingTv: TextView,
    val nowPressureTv: TextView,
    val nowIconIv: ImageView,
    val nowPrecipitationIntensistyIv: ImageView,
    val nowPrecipitationIntensityTv: TextView,
    val nowOpenAppView: Button,
) : ViewBinding {

    /**
     * Returns the root typed as LinearLayout, narrowing ViewBinding's View.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates the section alone, outside the include; attaching happens only when
         * attachToParent is true and parent is not null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.weather_section_now, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Arguments are positional: nowPrecipitationIntensistyIv and nowPrecipitationIntensityTv
         * sit side by side, and swapping their lines would compile but throw ClassCastException at
         * run time, since each lookup's type comes from its parameter position.
         */
        @JvmStatic
        fun bind(view: View) = WeatherSectionNowBinding(
            view as LinearLayout,
            view.requireViewById(R.id.nowLocationTv),
            view.requireViewById(R.id.nowSummaryTv),
            view.requireViewById(R.id.nowTemperatureTv),
            view.requireViewById(R.id.nowFeltTemperatureTv),
            view.requireViewById(R.id.nowHumidityTv),
            view.requireViewById(R.id.nowWindSpeedTv),
            view.requireViewById(R.id.nowWindBearingTv),
            view.requireViewById(R.id.nowPressureTv),
            view.requireViewById(R.id.nowIconIv),
            view.requireViewById(R.id.nowPrecipitationIntensistyIv),
            view.requireViewById(R.id.nowPrecipitationIntensityTv),
            view.requireViewById(R.id.nowOpenAppView),
        )
    }
}
