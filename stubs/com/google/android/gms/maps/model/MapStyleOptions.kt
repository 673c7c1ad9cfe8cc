// Stand-in for Google Maps SDK (play-services-maps, not usable here): a map style, kept as its JSON
// text (nothing is rendered).
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(
    /** Stand-in only: the style JSON. */
    val json: String,
) {
    companion object {
        /** @throws android.content.res.Resources.NotFoundException when the raw resource is missing. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
