/*
 * Holds a latitude and longitude, with accuracy left null unless given.
 */
package com.alrofen.transit.shared.mvp.domain.entities.location

data class GeoPoint(
    val lat: Double,
    val lng: Double,
    val accuracy: Float? = null
)
