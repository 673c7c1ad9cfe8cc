/*
 * Binds one real-time departure row: a route badge, the headsign, and up to three upcoming
 * arrivals with optional distances. The route's transit configuration decides whether the badge is
 * a rendered icon or a tinted text label. Each bind reads the current instant once, so every
 * arrival in the row is measured against the same moment. formatTimeUntil turns each arrival into
 * a coarse countdown, and buildDistanceSuffix adds a metre distance from that arrival's "d" entry.
 * All time and distance views are hidden first, so a recycled holder never keeps text from an
 * earlier item.
 */
package ui.timeline.holders

import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import time.TimeProvider
import com.torravel.univ.databinding.ViewHolderRealTimeItemBinding
import items.BaseItem
import items.RealTimeItem
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import support.util.hideView
import support.util.showView

internal class RealTimeItemViewHolder(
    itemView: View,
    private val configurationsProvider: TransitConfigContext,
    private val layeredBitmapIconsProvider: RouteIconRenderer,
    private val timeProvider: TimeProvider
) : ItemViewHolder(itemView) {
    /**
     * Short localized time pattern in the default locale, e.g. 14:05 or 2:05 PM, reused for every
     * bind of this holder.
     */
    private val dateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    override fun bind(baseItem: BaseItem) {
        val binding = ViewHolderRealTimeItemBinding.bind(itemView)
        val realTimeInfo = (baseItem as RealTimeItem).realTimeInfo
        val routeConf = configurationsProvider.resolveContext(realTimeInfo.route.agencyAndType)

        val now = timeProvider.now()
        // Custom logos are rendered at scale 1.66, twice the 0.83 used for scheduled rows;
        // otherwise the route's human id is shown on a tinted background.
        if (routeConf.shouldUseCustomLogo) {
            layeredBitmapIconsProvider.addRouteIconView(
                realTimeInfo.route,
                binding.routeLogo,
                1.66f
            )
            binding.routeLogo.showView()
            binding.routeHumanIdTv.hideView()
        } else {
            binding.routeHumanIdTv.text = realTimeInfo.route.humanId
            val colorString = routeConf.colorHexOf(realTimeInfo.route)
            // mutate() gives this view its own drawable state, so the tint does not reach other
            // views that share the background. colorHexOf must return bare hex digits: FF8800
            // becomes #FF8800, and any other form makes parseColor throw.
            DrawableCompat.setTint(
                binding.routeHumanIdTv.background.mutate(),
                Color.parseColor("#$colorString")
            )
            binding.routeLogo.hideView()
            binding.routeHumanIdTv.showView()
        }

        with(binding) {
            routeHeadsign.text = realTimeInfo.headsign
            // Holders are reused, so all six views are reset here and only the branches below
            // reveal them again.
            proxTv.hideView()
            nextTv.hideView()
            afterNextTv.hideView()
            proxDistTv.hideView()
            nextDistTv.hideView()
            afterNextDistTv.hideView()
            // Only the first three arrivals are displayed; an empty list matches no branch, and
            // every time view stays hidden.
            when {
                realTimeInfo.times.size >= 3 -> {
                    proxTv.text = formatTimeUntil(
                        now,
                        realTimeInfo.times[0].first
                    )
                    nextTv.text = formatTimeUntil(
                        now,
                        realTimeInfo.times[1].first
                    )
                    afterNextTv.text = formatTimeUntil(
                        now,
                        realTimeInfo.times[2].first
                    )
                    proxTv.showView()
                    nextTv.showView()
                    afterNextTv.showView()
                    // A present "d" key can still map to null; the distance view is then shown
                    // with empty text.
                    if (realTimeInfo.times[0].second.containsKey("d")) {
                        proxDistTv.text = buildDistanceSuffix(
                            realTimeInfo.times[0].second["d"],
                            proxTv.text.toString()
                        )
                        proxDistTv.showView()
                        proxTv.text = proxTv.text.removeSuffix(")")
                    }
                    if (realTimeInfo.times[1].second.containsKey("d")) {
                        nextDistTv.text = buildDistanceSuffix(
                            realTimeInfo.times[1].second["d"],
                            nextTv.text.toString()
                        )
                        nextDistTv.showView()
                        nextTv.text = nextTv.text.removeSuffix(")")
                    }
                    if (realTimeInfo.times[2].second.containsKey("d")) {
                        afterNextDistTv.text = buildDistanceSuffix(
                            realTimeInfo.times[2].second["d"],
                            afterNextTv.text.toString()
                        )
                        afterNextDistTv.showView()
                        afterNextTv.text = afterNextTv.text.removeSuffix(")")
                    }
                }

                // Same steps for two arrivals; the third pair of views stays hidden.
                realTimeInfo.times.size == 2 -> {
                    proxTv.text = formatTimeUntil(
                        now,
                        realTimeInfo.times[0].first
                    )
                    nextTv.text = formatTimeUntil(
                        now,
                        realTimeInfo.times[1].first
                    )
                    proxTv.showView()
                    nextTv.showView()
                    if (realTimeInfo.times[0].second.containsKey("d")) {
                        proxDistTv.text = buildDistanceSuffix(
                            realTimeInfo.times[0].second["d"],
                            proxTv.text.toString()
                        )
                        proxDistTv.showView()
                        proxTv.text = proxTv.text.removeSuffix(")")
                    }
                    if (realTimeInfo.times[1].second.containsKey("d")) {
                        nextDistTv.text = buildDistanceSuffix(
                            realTimeInfo.times[1].second["d"],
                            nextTv.text.toString()
                        )
                        nextDistTv.showView()
                        nextTv.text = nextTv.text.removeSuffix(")")
                    }
                }

                realTimeInfo.times.size == 1 -> {
                    proxTv.text = formatTimeUntil(
                        now,
                        realTimeInfo.times[0].first
                    )
                    proxTv.showView()
                    if (realTimeInfo.times[0].second.containsKey("d")) {
                        proxDistTv.text = buildDistanceSuffix(
                            realTimeInfo.times[0].second["d"],
                            proxTv.text.toString()
                        )
                        proxDistTv.showView()
                        proxTv.text = proxTv.text.removeSuffix(")")
                    }
                }
            }
        }
    }

    /**
     * Distance "350" gives " | 350m"; the result is empty when there is no distance or the arrival
     * reads ">>>", so no distance appears beside an arrival due within a minute or already past.
     */
    private fun buildDistanceSuffix(distance: String?, timeText: String): String =
        if (distance != null && timeText != ">>>") " | ${distance}m" else ""

    /**
     * Buckets the whole seconds until arrival. Above 45 minutes it gives a fixed label plus the
     * clock time; above 10 minutes, truncated minutes plus the clock time; above 60 seconds,
     * minutes only; anything else, including past times, gives ">>>".
     */
    private fun formatTimeUntil(now: Instant, time: ZonedDateTime): String {
        // The clock time uses the ZonedDateTime's own zone and is not converted to the device's
        // zone.
        val formattedTime = dateTimeFormatter.format(time.toLocalTime())
        val timeDurationInSeconds = time.toInstant().epochSecond - now.epochSecond

        return when {
            timeDurationInSeconds > 3 * 3600 ->
                "+3h | $formattedTime"

            timeDurationInSeconds > 2 * 3600 ->
                "+2h | $formattedTime"

            timeDurationInSeconds > 1 * 3600 ->
                "+1h | $formattedTime"

            timeDurationInSeconds > 45 * 60 ->
                "+45min | $formattedTime"

            // Integer division truncates: 1530 s gives "25min" followed by the clock time.
            timeDurationInSeconds > 10 * 60 ->
                (timeDurationInSeconds / 60).toString() + "min | $formattedTime"

            // For example, 119 s gives "1min" with no clock time.
            timeDurationInSeconds > 60 -> (timeDurationInSeconds / 60).toString() + "min"
            else -> ">>>"
        }
    }

    companion object
}
