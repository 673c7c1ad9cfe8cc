package univ.widget

import com.torravel.univ.domain.entities.UnivRoute
import java.time.ZonedDateTime

/**
 * Model of one row shown in a univ widget.
 */
public data class UnivWidgetRowItem(
    val route: UnivRoute,
    val head: String,
    val zonedDateTime: ZonedDateTime
)
