// Stand-in for Firebase Firestore (not served here): a query on one collection of the in-memory
// store, narrowed by chained whereEqualTo filters that must all match.
package com.google.firebase.firestore

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
) {
    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, path, filters + (field to Values.encode(value)))

    /** Calls [listener] on the main thread with the matching documents now and after each change to them. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.store.listen(listener, ::snapshot) { snapshot -> snapshot.documents.map { it.id to it.data } }

    private fun snapshot() = QuerySnapshot(
        firestore.store.list(path)
            .filter { (_, fields) -> filters.all { (field, value) -> field in fields && Values.same(fields[field], value) } }
            .map { (id, fields) -> DocumentSnapshot(id, fields) }
    )
}
