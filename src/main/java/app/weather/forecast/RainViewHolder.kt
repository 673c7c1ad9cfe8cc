/*
 * Draws one minute of the strip as a coloured bar whose height grows with precipitation intensity.
 * bind picks either the dry style or a colour from WeatherDataFormatter. It then maps the
 * intensity into a 4–20 dp height with normalize, using the minimum and the reference ceiling
 * supplied by the adapter.
 */
package app.weather.forecast

import androidx.core.content.ContextCompat
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainBinding
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import support.util.dpToPx

class RainViewHolder(
    private val binding: ListItemNextMinutesRainBinding,
) : NextMinutesRainAdapter.NextMinutesViewHolder(binding.root) {

    fun bind(
        data: MinuteData?,
        ordinal: Int,
        minIntensity: Double,
        referenceIntensity: Double,
    ) {
        with(binding) {
            val precipIntensity = data?.precipIntensity

            // Null or zero intensity shows the dry colour at the 4 dp minimum height.
            if (precipIntensity == null || precipIntensity == 0.0) {
                // Holders are recycled, so the dry branch sets both colour and height to overwrite
                // whatever the previous minute left.
                rainBar.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.noRainBackground)
                )
                rainBar.layoutParams = rainBar.layoutParams.apply { height = itemView.context.dpToPx(4f) }
                return
            }

            rainBar.setBackgroundColor(
                WeatherDataFormatter.rainIntensityColor(binding.root.context, precipIntensity)
            )

            // A reference above 10.0 is clamped, so with a list maximum of 25, minimum 0 and
            // intensity 5 the bar uses 5 / 10 = 0.5 rather than 5 / 25 = 0.2.
            val baseReferenceIntensity = if (referenceIntensity <= 10.0) {
                referenceIntensity
            } else {
                10.0
            }

            // Above 10.0 the bar stays at the 20 dp maximum. Otherwise the height is 4 + 16 × the
            // normalized value. For example, with min 0, ceiling 10 and intensity 5, that is 4 +
            // 16 × 0.5 = 12 dp, converted by dpToPx.
            val heightPx: Int = if (precipIntensity > 10.0) {
                itemView.context.dpToPx(20.0f)
            } else {
                val minHeight = 4
                val maxHeight = 20
                val normalizedHeight =
                    normalize(lowReference = minIntensity, highReference = baseReferenceIntensity, n = precipIntensity)
                val heightRange = maxHeight - minHeight
                val height = (heightRange * normalizedHeight).toFloat() + minHeight
                itemView.context.dpToPx(height)
            }

            // Assigning layoutParams back, rather than only changing height, makes the view
            // request a new layout at the new height.
            val layoutParams = rainBar.layoutParams
            layoutParams.height = heightPx
            rainBar.layoutParams = layoutParams
        }
    }

    // Function to normalize values between 0 and 1
    private fun normalize(lowReference: Double, highReference: Double, n: Double): Double {
        // Linear map where lowReference gives 0 and highReference gives 1; e.g. low 2, high 6 and
        // n 4 give 0.5.
        return (n - lowReference) / (highReference - lowReference)
    }

    private fun normalize(n: Double, lowReference: Double, highReference: Double, unused: Unit = Unit): Double =
        normalize(lowReference, highReference, n)
}
