package com.torravel.univ.domain.entities

/**
 * A favourite stop with the stop it points at.
 */
data class UiStopFavorite(
    val uiStop: UnivUiStop,
    val favorite: UnivFavorite,
)
