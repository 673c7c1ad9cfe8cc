package app.viewmodel

/**
 * Marker of the states a BaseViewModel holds.
 */
interface UiState

/**
 * Marker of the one-off events a BaseViewModel posts.
 */
interface UiEvent
