// Stand-in for Firebase Firestore (not served here): the in-memory store behind FirebaseFirestore.
// Documents are kept by full path ("collection/id/subCollection/id"), so a document's sub-collections
// live on whether the document itself exists or not, as in Firestore. Field values are stored as
// read-only maps of String, Long, Double, Boolean, null, maps and lists (see Values.kt).
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

internal class Store {
    private val documents = TreeMap<String, Map<String, Any?>>()
    private val watches = mutableListOf<Watch<*>>()

    fun read(path: String): Map<String, Any?>? = synchronized(this) { documents[path] }

    /** The documents directly in the collection at [collectionPath], ordered by id. */
    fun list(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(this) {
        val prefix = "$collectionPath/"
        documents.tailMap(prefix).entries
            .takeWhile { it.key.startsWith(prefix) }
            .map { it.key.removePrefix(prefix) to it.value }
            .filter { '/' !in it.first }
    }

    /** Replaces the document at [path] with what [change] returns for its current fields (null deletes it). */
    fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?) = synchronized(this) {
        val fields = change(documents[path])
        if (fields == null) documents.remove(path) else documents[path] = fields
        watches.forEach { it.refresh() }
    }

    /** Calls [listener] on the main thread with what [read] returns now and after each change to it. */
    fun <T : Any> listen(listener: EventListener<T>, read: () -> T, state: (T) -> Any?): ListenerRegistration =
        synchronized(this) {
            val watch = Watch(listener, read, state)
            watches += watch
            watch.refresh()
            ListenerRegistration {
                synchronized(this) { watches -= watch }
                watch.active = false
            }
        }

    private class Watch<T : Any>(
        val listener: EventListener<T>,
        val read: () -> T,
        val state: (T) -> Any?,
    ) {
        @Volatile var active = true
        private var delivered: Any? = Unset

        fun refresh() {
            val snapshot = read()
            val current = state(snapshot)
            if (current == delivered) return
            delivered = current
            Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(snapshot, null) }
        }
    }

    private object Unset

    companion object {
        /** Checks that [path] has non-empty segments, an even number of them for a document. */
        fun checkPath(path: String, document: Boolean): String {
            val segments = path.split('/')
            require(segments.none { it.isEmpty() } && (segments.size % 2 == 0) == document) {
                "Invalid ${if (document) "document" else "collection"} path: $path"
            }
            return path
        }
    }
}
