package com.torravel.univ.domain.entities

import kotlinx.serialization.Serializable

/**
 * A home-screen widget and the stop it shows; no stop until the user picks one.
 */
@Serializable
data class UnivUserWidget(
    val appWidgetId: Int,
    val uiStop: UnivUiStop?,
)
