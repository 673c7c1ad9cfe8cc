package com.alrofen.transit.shared.mvp.domain.entities

/**
 * Start-up states of the app, in the order MainViewModel goes through them.
 */
sealed class AppState2 {
    object Initializing : AppState2()
    object AppNotCompatibleButResolvable : AppState2()
    object AppNotCompatible : AppState2()
    object UnableToAnonymousSignIn : AppState2()
    object GdprPending : AppState2()
    object Ready : AppState2()
}
