package com.alrofen.transit.shared.mvp.domain.entities

/**
 * Start-up states of the app, in the order MainViewModel goes through them.
 */
sealed class AppState {
    object Initializing : AppState()
    object AppNotCompatibleButResolvable : AppState()
    object AppNotCompatible : AppState()
    object UnableToAnonymousSignIn : AppState()
    object GdprPending : AppState()
    object Ready : AppState()
}
