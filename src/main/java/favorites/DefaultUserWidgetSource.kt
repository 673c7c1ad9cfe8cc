package favorites

import android.content.Context
import app.transit.data.UserWidgetSource
import com.torravel.univ.domain.entities.UnivUserWidget
import kotlinx.serialization.json.Json

/**
 * Home-screen widgets saved on the device; a widget that was never saved has no stop.
 */
class DefaultUserWidgetSource(context: Context) : UserWidgetSource {

    private val preferences = context.getSharedPreferences("univ_user_widgets", Context.MODE_PRIVATE)

    override fun fetchUserWidget(appWidgetId: Int): UnivUserWidget =
        preferences.getString("widget_$appWidgetId", null)?.let { Json.decodeFromString<UnivUserWidget>(it) }
            ?: UnivUserWidget(appWidgetId, null)
}
