/*
 * Shows up to twenty-four hourly forecasts, each with a temperature bar whose height is scaled
 * between 18 and 80 across the loaded hours. `updateData` stores the timezone, units and width,
 * replaces the hours, and recomputes the heights from the same list so they share indices. It then
 * refreshes every row; each holder's width is set once at creation from `availableWidth`.
 */
package app.weather.forecast

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.HourData
import com.torravel.weather.domain.entities.NextHoursData
import com.torravel.weathersubmodule.databinding.ListItemNextHoursBinding
import com.torravel.weathersubmodule.domain.entities.Units
import kotlin.math.roundToInt

class NextHoursAdapter: RecyclerView.Adapter<HourViewHolder>() {

    companion object {
        private const val MIN_BAR_HEIGHT = 18
        private const val MAX_BAR_HEIGHT = 80
    }

    private val hours = mutableListOf<HourData>()
    private var timezone: String = ""
    private var units: Units = Units.SI
    private var availableWidth = 360
    private val barHeights = mutableListOf<Int>()

    // Scales the temperatures linearly into the range [MIN_BAR_HEIGHT, MAX_BAR_HEIGHT].
    private fun computeTempBarHeights(list: List<HourData>): List<Int> {
        // Missing temperatures are scaled as 0.0.
        val temps = list.map { it.temperature ?: 0.0 }
        if (temps.isEmpty()) {
            return emptyList()
        }
        val maxValue = temps.maxOrNull()!!
        val minValue = temps.minOrNull()!!
        val valueSpan = maxValue - minValue
        val barHeightDelta = MAX_BAR_HEIGHT - MIN_BAR_HEIGHT
        val heights = mutableListOf<Int>()
        for (t in temps) {
            // For example, temperatures [0, 15.5, 31] give a span of 31 and a factor of 62/31 = 2,
            // so the heights are 18, 49 and 80. Equal temperatures all get 18.
            val offset = if (valueSpan == 0.0) 0.0 else (t - minValue) * (barHeightDelta / valueSpan)
            heights.add((MIN_BAR_HEIGHT + offset).roundToInt())
        }
        return heights
    }

    override fun onBindViewHolder(holder: HourViewHolder, position: Int) {
        // The index is safe for both lists because `barHeights` is rebuilt from `hours` on every
        // update.
        holder.bind(
            hours[holder.adapterPosition],
            barHeights[holder.adapterPosition],
            timezone,
            units
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourViewHolder {
        val binding = ListItemNextHoursBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        binding.root.layoutParams.let { lp ->
            lp.width = (availableWidth / 8f).toInt()
            binding.root.layoutParams = lp
        }
        return HourViewHolder(binding)
    }

    override fun getItemCount(): Int = hours.size

    fun updateData(data: NextHoursData?, timezone: String, units: Units, availableWidth: Int) {
        this.timezone = timezone
        this.units = units
        this.availableWidth = availableWidth
        hours.clear()
        data?.let {
            // A null `data` or a null list leaves no hours; longer lists are cut to twenty-four.
            hours.addAll(it.list?.take(24) ?: listOf())
        }
        barHeights.clear()
        barHeights.addAll(computeTempBarHeights(hours))
        notifyDataSetChanged()
    }
}
