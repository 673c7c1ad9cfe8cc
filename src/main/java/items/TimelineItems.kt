package items

import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import com.torravel.univ.domain.entities.UnivUiStop
import java.time.Instant
import java.time.ZonedDateTime

/**
 * A row of a stop's departures timeline.
 */
sealed class BaseItem

object HeaderItem : BaseItem()
object SeparatorItem : BaseItem()
object FooterItem : BaseItem()
object LoadingItem : BaseItem()
object ErrorItem : BaseItem()
/** No departure is left today. */
object EmptyItem : BaseItem()
object NoRealTimesItem : BaseItem()
object NoScheduleItem : BaseItem()

data class RealTimeItem(val realTimeInfo: RealTimeInfo) : BaseItem()
data class ScheduledItem(val scheduleInfo: ScheduleInfo) : BaseItem()
class RealTimesImageItem(val image: ByteArray) : BaseItem()

/**
 * The next arrivals of a route and headsign, soonest first; each time's extras may hold "d", the
 * vehicle's distance in metres.
 */
data class RealTimeInfo(
    val route: UnivRoute,
    val headsign: String,
    val times: List<Pair<ZonedDateTime, Map<String, String>>>,
)

data class ScheduleInfo(val route: UnivRoute, val headsign: String, val time: ZonedDateTime)

/**
 * The timeline of [uiStop] at [now]: a header; where the configuration has a real-time feed, the
 * routes' real-time arrivals (soonest first, or a no-real-times row), the departures board when
 * there is one and a separator; then today's scheduled departures from [now] on in time order (a
 * no-schedule row when the stop has no timetable, an empty row when none is left); and a footer.
 * Lines of routes the stop does not list are left out.
 */
fun timelineOf(
    uiStop: UnivUiStop,
    scheduledTimes: UnivStopRoutesScheduledTimes,
    realTimes: UnivStopRoutesRealTimes?,
    realTimesImage: ByteArray?,
    hasRealTimeFeed: Boolean,
    now: ZonedDateTime,
): List<BaseItem> {
    val routes = uiStop.routes.associateBy { it.agencyAndIdString }
    val items = mutableListOf<BaseItem>(HeaderItem)
    if (hasRealTimeFeed) {
        val realTimeItems = realTimes?.stopInRouteRealTimesList.orEmpty().mapNotNull { line ->
            val route = routes[line.routeAgencyAndIdString] ?: return@mapNotNull null
            val times = line.arrivals.map { arrival ->
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(arrival.arrivalTimeSeconds), now.zone) to arrival.extras.orEmpty()
            }.sortedBy { it.first }
            if (times.isEmpty()) null else RealTimeItem(RealTimeInfo(route, line.head, times))
        }.sortedBy { it.realTimeInfo.times.first().first }
        items += realTimeItems.ifEmpty { listOf(NoRealTimesItem) }
        realTimesImage?.let { items += RealTimesImageItem(it) }
        items += SeparatorItem
    }
    val serviceDay = now.toLocalDate().atStartOfDay(now.zone)
    val scheduled = scheduledTimes.stopInRouteScheduledTimesList.flatMap { line ->
        val route = routes[line.routeAgencyAndIdString] ?: return@flatMap emptyList()
        line.arrivalTimeSecondsSinceMidnightList.map { seconds ->
            ScheduleInfo(route, line.head, serviceDay.plusSeconds(seconds.toLong()))
        }
    }
    items += when {
        scheduled.isEmpty() -> listOf(NoScheduleItem)
        else -> scheduled.filter { !it.time.isBefore(now) }.sortedBy { it.time }.map(::ScheduledItem)
            .ifEmpty { listOf(EmptyItem) }
    }
    items += FooterItem
    return items
}
