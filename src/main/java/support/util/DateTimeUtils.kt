/*
 * Formats a Joda DateTime with a pattern, building a new formatter on each call.
 */
package support.util

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

fun DateTime.formatDateTime(pattern : String): String =
        DateTimeFormat.forPattern(pattern).print(this)
