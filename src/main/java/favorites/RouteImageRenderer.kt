/*
 * Draws route icons as bitmaps, keeping each in an in-memory map keyed by icon parameters and
 * scale, so addRouteIconView and createIcon both reuse a bitmap built once by
 * createIconForContext.
 */
package favorites

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import app.transit.data.RouteIconRenderer
import app.transit.data.TransitConfigContext
import com.torravel.univ.domain.entities.UnivRoute
import routeconfig.RouteIconParams

class RouteImageRenderer(
    private val context: Context,
    private val configurationsProvider: TransitConfigContext
) : RouteIconRenderer {
    /**
     * No entry is ever evicted; the same params at scale 1.0 and 2.0 occupy two separate entries.
     */
    private val bitmapCache = mutableMapOf<Pair<RouteIconParams, Float>, Bitmap>()

    override fun addRouteIconView(route: UnivRoute, container: FrameLayout, scale: Float) {
        val configurationParams = configurationsProvider.resolveContext(route.agencyAndType)
            .iconParamsMapper()!!
            .invoke(route)

        // Clearing first leaves the container holding only the new icon, even when it is reused
        // for another route.
        container.removeAllViews()
        val iconView = ImageView(context).apply {
            adjustViewBounds = true
        }

        val bitmapForConfigurationParams =
            bitmapCache.getOrPut(configurationParams to scale) {
                createIconForContext(
                    context,
                    configurationParams,
                    scale
                )
            }

        iconView.setImageBitmap(bitmapForConfigurationParams)

        container.addView(iconView)
    }

    override fun createIcon(params: RouteIconParams, scale: Float): Bitmap {
        return bitmapCache.getOrPut(params to scale) { createIconForContext(context, params, scale) }
    }
}
