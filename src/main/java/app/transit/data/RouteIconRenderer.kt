/*
 * Declares how route icons are made: createIcon and addRouteIconView are left to implementations,
 * and createIconForContext is a shared default built from a context's drawables. It stacks up to
 * three drawables into one LayerDrawable, sizes it as its intrinsic size times the scale, and
 * draws it onto a new ARGB_8888 bitmap.
 */
package app.transit.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.torravel.univ.domain.entities.UnivRoute
import routeconfig.RouteIconParams

/**
 * Draws route icons as bitmaps and adds route icon views to layouts.
 */
interface RouteIconRenderer {

    fun createIcon(params: RouteIconParams, scale: Float): Bitmap

    fun addRouteIconView(route: UnivRoute, layout: FrameLayout, scale: Float = 1.0f)

    /**
     * Stacks the layers of [params], loaded from [context] and tinted where a colour is set,
     * and draws them into a bitmap scaled by [scale].
     */
    fun createIconForContext(context: Context, params: RouteIconParams, scale: Float): Bitmap {
        val layers = mutableListOf<Drawable>()

        // Layers go in draw order, with the first at the bottom; the first two are optional and
        // the third is always required.
        if (params.firstLayerRes != null) {
            val d = ContextCompat.getDrawable(context, params.firstLayerRes)!!
            if (params.firstLayerTint != null) {
                // Tints are hex colour strings without the leading '#'; if one is malformed,
                // parseColor throws.
                d.setTint(Color.parseColor("#${params.firstLayerTint}"))
            }
            layers.add(d)
        }

        if (params.secondLayerRes != null) {
            val d = ContextCompat.getDrawable(context, params.secondLayerRes)!!
            if (params.secondLayerTint != null) {
                d.setTint(Color.parseColor("#${params.secondLayerTint}"))
            }
            layers.add(d)
        }

        val d = ContextCompat.getDrawable(context, params.thirdLayerRes)!!
        if (params.thirdLayerTint != null) {
            d.setTint(Color.parseColor("#${params.thirdLayerTint}"))
        }
        layers.add(d)

        val finalDrawable = LayerDrawable(layers.toTypedArray())

        // Sizes truncate, so a 24-pixel-wide drawable at scale 1.5 gives 36; a product under 1
        // gives 0, which createBitmap rejects.
        val iconBitmap = Bitmap.createBitmap(
            (finalDrawable.intrinsicWidth * scale).toInt(),
            (finalDrawable.intrinsicHeight * scale).toInt(),
            Bitmap.Config.ARGB_8888,
        )
        // Bounds must match the bitmap, because a drawable whose bounds are unset draws nothing.
        finalDrawable.setBounds(
            0,
            0,
            (finalDrawable.intrinsicWidth * scale).toInt(),
            (finalDrawable.intrinsicHeight * scale).toInt(),
        )
        val iconCanvas = Canvas(iconBitmap)
        finalDrawable.draw(iconCanvas)

        return iconBitmap
    }
}
