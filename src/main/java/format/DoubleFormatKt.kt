/*
 * Formats a nullable Double as "-" when null, a rounded integer when decimals is 0, otherwise
 * fixed decimals.
 */
package format

import kotlin.math.roundToInt

fun Double?.formatDouble(decimals: Int): String {
    return when {
        this == null -> "-"
        decimals == 0 -> {
            this.roundToInt().toString()
        }
        else -> {
            "%.${decimals}f".format(this)
        }
    }
}
