// View binding of res/layout/weather_section_next_minutes.xml, written by hand in the form the generator gives.
// The layout is included in fragment_weather.xml, so bind() takes the include's root.
package com.torravel.weathersubmodule.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torravel.weathersubmodule.R

/**
 * Holds the summary text, the five labels named Time0 to Time60 and the list; each label is its
 * own field, so adding or removing one means changing the constructor, the fields and bind
 * together.
 */
class WeatherSectionNextMinutesBinding private constructor(
    private val rootView: LinearLayout,
    val nextMinutesSummaryTv: TextView,
    val nextMinutesTime0Tv: TextView,
    val nextMinutesTime15Tv: TextView,
    val nextMinutesTime30Tv: TextView,
    val nextMinutesTime45Tv: TextView,
    val nextMinutesTime60Tv: TextView,
    val nextMinutesRv: RecyclerView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates the section on its own; the parent only supplies layout params, and addView
         * attaches it when attachToParent is true.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.weather_section_next_minutes, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Each requireViewById takes its type from the constructor parameter in the same position,
         * so a view of another class under an id fails with ClassCastException at run time; a
         * missing id throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View) = WeatherSectionNextMinutesBinding(
            view as LinearLayout,
            view.requireViewById(R.id.nextMinutesSummaryTv),
            view.requireViewById(R.id.nextMinutesTime0Tv),
            view.requireViewById(R.id.nextMinutesTime15Tv),
            view.requireViewById(R.id.nextMinutesTime30Tv),
            view.requireViewById(R.id.nextMinutesTime45Tv),
            view.requireViewById(R.id.nextMinutesTime60Tv),
            view.requireViewById(R.id.nextMinutesRv),
        )
    }
}
