// Stand-in for Firebase Firestore (not served here): receives snapshots, or an error, of a listened document or query.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
