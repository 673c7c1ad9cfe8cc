/*
 * Fills one daily forecast item with the maximum and minimum temperatures, weather icon,
 * precipitation probability and a day label in the given timezone. Each of the two bars is handled
 * the same way: it is resized to a dp height supplied by the adapter, then tinted with the colour
 * for its own temperature. The maximum bar uses `tempMax` and the minimum bar uses `tempMin`.
 */
package app.weather.forecast

import android.graphics.PorterDuff
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weathersubmodule.databinding.ListItemNextDaysBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import support.util.dpToPx

class NextDayViewHolder(
    private val binding: ListItemNextDaysBinding
): RecyclerView.ViewHolder(binding.root) {

    fun bind(
        dayData: DayData,
        highBarHeight: Int,
        lowBarHeight: Int,
        timezone: String,
        userUnits: Units
    ) {
        binding.tempMaxText.text = WeatherDataFormatter.tempFormatter(dayData.tempMax, userUnits)
        binding.tempMinText.text = WeatherDataFormatter.tempFormatter(dayData.tempMin, userUnits)
        binding.weatherIcon.setImageResource(WeatherDataFormatter.icon(dayData.iconId))
        binding.precipProbabilityText.text = WeatherDataFormatter.precipitationProbability(dayData.precipProbability)
        binding.dayNameText.text = WeatherDataFormatter.dayNameAndDay(
            context = binding.root.context,
            unixTime = dayData.unixTime,
            timezone = timezone
        )

        // The params are assigned back so the view requests a layout; changing the height field
        // alone would not resize the bar.
        binding.tempMaxBar.layoutParams.apply {
            height = binding.root.context.dpToPx(highBarHeight.toFloat())
            binding.tempMaxBar.layoutParams = this
        }

        // `SRC_IN` replaces the drawable's colours with the temperature colour while keeping its
        // alpha mask, so the bar's shape is preserved.
        binding.tempMaxBar.background.setColorFilter(
            WeatherDataFormatter.tempColorInt(
                context = binding.root.context,
                temp = dayData.tempMax
            ),
            PorterDuff.Mode.SRC_IN
        )

        // This height comes from the adapter's separate low range, so it is scaled only against
        // the other days' minimums.
        binding.tempMinBar.layoutParams.apply {
            height = binding.root.context.dpToPx(lowBarHeight.toFloat())
            binding.tempMinBar.layoutParams = this
        }

        binding.tempMinBar.background.setColorFilter(
            WeatherDataFormatter.tempColorInt(
                context = binding.root.context,
                temp = dayData.tempMin
            ),
            PorterDuff.Mode.SRC_IN
        )
    }
}
