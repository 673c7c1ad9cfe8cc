// Stand-in for Firebase Firestore (not served here): the state of one document when it was read.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    val id: String,
    /** The document's fields, or null when it does not exist. */
    val data: Map<String, Any?>?,
) {
    fun exists(): Boolean = data != null

    /** A new [type] made with its no-argument constructor, filled through its setters and public fields; null when the document does not exist. */
    fun <T> toObject(type: Class<T>): T? = data?.let { Values.decode(it, type) }
}
