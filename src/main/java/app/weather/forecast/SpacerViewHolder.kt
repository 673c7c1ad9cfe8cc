/*
 * Holds the empty gap cell between rain bars; bind changes nothing, so the cell keeps the width
 * the adapter set.
 */
package app.weather.forecast

import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainSpacerBinding

class SpacerViewHolder(private val binding: ListItemNextMinutesRainSpacerBinding) :
    NextMinutesRainAdapter.NextMinutesViewHolder(binding.root) {
    fun bind() {
    }
}
