// Stand-in for Firebase Firestore (not served here): the process-wide entry point of a small working
// replacement that keeps collections and documents in memory (see Store.kt).
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {
    internal val store = Store()

    /** [path] is a collection path: one segment, or "collection/document/collection/...". */
    fun collection(path: String): CollectionReference = CollectionReference(this, Store.checkPath(path, document = false))

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
