/*
 * Fills one hourly forecast item with the temperature, weather icon, hour label in the given
 * timezone and precipitation probability. It also sizes and tints a temperature bar. The bar
 * height arrives in dp from the adapter's scaling and is converted to pixels here. The tint colour
 * is derived from the same temperature.
 */
package app.weather.forecast

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.HourData
import com.torravel.weathersubmodule.databinding.ListItemNextHoursBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import support.util.dpToPx

class HourViewHolder(
    private val binding: ListItemNextHoursBinding
): RecyclerView.ViewHolder(binding.root) {

    fun bind(hourData: HourData, barHeight: Int, timezone: String, units: Units) {
        binding.temperatureText.text = WeatherDataFormatter.tempFormatter(
            temperature = hourData.temperature,
            units = units
        )
        binding.weatherIcon.setImageResource(WeatherDataFormatter.icon(hourData.iconId))

        binding.hourText.text = WeatherDataFormatter.hourOfDay(unixTime = hourData.unixTime, timezone = timezone)

        binding.precipProbabilityText.text = WeatherDataFormatter.precipitationProbability(probability = hourData.precipProbability)

        // Mutating the params object alone does not relayout the view; assigning it back through
        // the setter makes the view request a new layout with the new height.
        binding.temperatureBar.layoutParams.apply {
            height = binding.root.context.dpToPx(barHeight.toFloat())
            binding.temperatureBar.layoutParams = this
        }
        // `SRC_ATOP` paints the temperature colour only where the background already has pixels,
        // so the bar keeps the drawable's shape and alpha.
        binding.temperatureBar.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            WeatherDataFormatter.tempColorInt(binding.root.context, hourData.temperature),
            BlendModeCompat.SRC_ATOP
        )
    }
}
