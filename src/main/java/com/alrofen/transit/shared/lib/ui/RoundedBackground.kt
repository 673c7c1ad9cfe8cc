package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import support.util.dpToPx

/**
 * A rectangle with rounded corners filled with [backgroundColor], the background of the maps' stop
 * info windows.
 */
class RoundedBackground(context: Context) : GradientDrawable() {

    var backgroundColor: Int = 0
        set(value) {
            field = value
            setColor(value)
        }

    init {
        cornerRadius = context.dpToPx(CORNER_RADIUS_DP).toFloat()
    }

    private companion object {
        const val CORNER_RADIUS_DP = 8f
    }
}
