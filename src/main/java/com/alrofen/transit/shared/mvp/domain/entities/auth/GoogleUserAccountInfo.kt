package com.alrofen.transit.shared.mvp.domain.entities.auth

/**
 * The Google account a sign-in returned; authToken is its id token.
 */
data class GoogleUserAccountInfo(
    val id: String,
    val email: String,
    val photoUrl: String?,
    val authToken: String?,
)
