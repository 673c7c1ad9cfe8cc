package time

import org.joda.time.DateTime
import java.time.Instant
import java.time.ZoneId

/**
 * The clock the app reads, so time can be fixed where needed.
 */
interface TimeProvider {
    fun now(): Instant
    fun zone(): ZoneId
    fun currentDate(): DateTime
    fun currentTimestamp(): Long
}

/**
 * The device clock and time zone.
 */
class SystemTimeProvider : TimeProvider {
    override fun now(): Instant = Instant.now()
    override fun zone(): ZoneId = ZoneId.systemDefault()
    override fun currentDate(): DateTime = DateTime.now()
    override fun currentTimestamp(): Long = System.currentTimeMillis()
}
