// Stand-in for Firebase Firestore (not served here): how a set() writes into an existing document.
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        /** set() merges its fields into the document instead of replacing it. */
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
