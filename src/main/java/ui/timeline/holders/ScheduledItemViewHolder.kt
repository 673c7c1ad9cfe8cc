/*
 * Binds one scheduled departure row: a route badge chosen by the route's transit configuration,
 * the headsign, and one fixed departure time. The time is formatted in the locale's short style.
 * Unlike the real-time row, it shows no countdown, so it needs no current time.
 */
package ui.timeline.holders

import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import com.torravel.univ.databinding.ViewHolderScheduledTimeItemBinding
import items.BaseItem
import items.ScheduledItem
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import support.util.hideView
import support.util.showView

internal class ScheduledItemViewHolder(
    itemView: View,
    private val configurationsProvider: TransitConfigContext,
    private val layeredBitmapIconsProvider: RouteIconRenderer
) : ItemViewHolder(itemView) {
    private val dateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    override fun bind(baseItem: BaseItem) {
        val binding = ViewHolderScheduledTimeItemBinding.bind(itemView)
        val scheduledInfo = (baseItem as ScheduledItem).scheduleInfo
        val routeConf = configurationsProvider.resolveContext(scheduledInfo.route.agencyAndType)
        // Custom logos use scale 0.83; otherwise the text badge is tinted from colorHexOf, which
        // must return bare hex digits for parseColor.
        if (routeConf.shouldUseCustomLogo) {
            layeredBitmapIconsProvider.addRouteIconView(
                scheduledInfo.route,
                binding.routeLogo,
                0.83f
            )
            binding.routeLogo.showView()
            binding.routeHumanIdTv.hideView()
        } else {
            val color = routeConf.colorHexOf(scheduledInfo.route)
            binding.routeHumanIdTv.text = scheduledInfo.route.humanId
            // mutate() keeps the tint from reaching other views that share this background
            // drawable.
            DrawableCompat.setTint(
                binding.routeHumanIdTv.background.mutate(),
                Color.parseColor("#$color")
            )
            binding.routeLogo.hideView()
            binding.routeHumanIdTv.showView()
        }
        binding.routeHeadsign.text = scheduledInfo.headsign
        binding.scheduledTime.text = formatTime(scheduledInfo.time)
    }

    /**
     * Formats in the time's own zone, so a 14:05 departure reads 14:05 or 2:05 PM depending on the
     * locale.
     */
    private fun formatTime(time: ZonedDateTime): String =
        dateTimeFormatter.format(time.toLocalTime())

    companion object
}
