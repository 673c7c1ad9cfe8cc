// Stand-in for Google Maps SDK (play-services-maps, not usable here): a marker image, kept as the
// bitmap, or default-marker hue it was made from (nothing is drawn).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(
    /** Stand-in only: the source of the image. */
    val bitmap: Bitmap? = null,
    val hue: Float? = null,
)

object BitmapDescriptorFactory {
    @JvmStatic fun fromBitmap(image: Bitmap) = BitmapDescriptor(bitmap = image)
    @JvmStatic fun defaultMarker(hue: Float) = BitmapDescriptor(hue = hue)
}
