/*
 * Holds a place's coordinates together with nullable name, adminLevel1, id and country strings.
 */
package com.alrofen.transit.shared.mvp.domain.entities.location

data class GeocoderPlace(
    val lat: Double,
    val lng: Double,
    val name: String?,
    val adminLevel1: String?,
    val id: String?,
    val country: String?
)
