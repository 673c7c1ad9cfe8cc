package com.alrofen.transit.shared.mvp.domain.entities

/**
 * The signed-in user; an anonymous user has no name, e-mail or photo.
 */
data class User(
    val displayName: String?,
    val email: String?,
    val photoUrl: String?,
)
