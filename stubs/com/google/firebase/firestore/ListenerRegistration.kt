// Stand-in for Firebase Firestore (not served here): the handle of a snapshot listener.
package com.google.firebase.firestore

fun interface ListenerRegistration {
    /** Stops further calls of the listener, including ones already posted. */
    fun remove()
}
