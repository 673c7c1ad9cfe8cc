// Stand-in for Firebase Firestore (not served here): a document of the in-memory store. Writes and
// reads complete at once and return finished Tasks of play-services-tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    private val id = path.substringAfterLast('/')

    fun collection(path: String): CollectionReference =
        CollectionReference(firestore, Store.checkPath("${this.path}/$path", document = false))

    /** Every [source] reads the same local store, which is this replacement's server and cache at once. */
    @Suppress("UNUSED_PARAMETER")
    fun get(source: Source = Source.DEFAULT): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    /** Replaces the document, or with [SetOptions.merge] merges [data] into it. */
    fun set(data: Any, options: SetOptions? = null): Task<Void> {
        val fields = Values.encodeDocument(data)
        return write { old -> if (old != null && options?.merge == true) Values.merge(old, fields) else fields }
    }

    /** Sets one field ("a.b" reaches into maps); fails with NOT_FOUND when the document does not exist. */
    fun update(field: String, value: Any?): Task<Void> {
        val encoded = Values.encode(value)
        return write { old ->
            old ?: throw FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)
            Values.put(old, field.split('.'), encoded)
        }
    }

    fun delete(): Task<Void> = write { null }

    /** Calls [listener] on the main thread with the document now and after each change to it. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.store.listen(listener, ::snapshot) { it.data }

    private fun snapshot() = DocumentSnapshot(id, firestore.store.read(path))

    private fun write(change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> = try {
        firestore.store.write(path, change)
        Tasks.forResult(null)
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }
}
