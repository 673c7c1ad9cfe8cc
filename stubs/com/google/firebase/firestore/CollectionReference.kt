// Stand-in for Firebase Firestore (not served here): a collection of the in-memory store.
package com.google.firebase.firestore

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(id: String): DocumentReference = DocumentReference(firestore, Store.checkPath("$path/$id", document = true))
}
