/*
 * Declares a non-suspending lookup of the user widget for an app widget id.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivUserWidget

interface UserWidgetSource {
    fun fetchUserWidget(appWidgetId: Int): UnivUserWidget
}
