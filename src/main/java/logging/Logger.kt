/*
 * Sends each message, with an android.util.Log priority, to every registered Backend. The many
 * method names all end in dispatch, at DEBUG, INFO, WARN or ERROR. Only the d and log overloads
 * that take a tag pass it on; all the other methods pass null.
 */
package logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger: every message goes to the registered backends (AppInitializer registers a
 * logcat.AndroidLogger). With none registered, messages are dropped.
 */
object Logger {

    interface Backend {
        fun log(priority: Int, tag: String?, message: String, throwable: Throwable?)
    }

    /**
     * CopyOnWriteArrayList lets register run while dispatch iterates on another thread; each
     * dispatch walks a snapshot of the list.
     */
    private val backends = CopyOnWriteArrayList<Backend>()

    val instance: Logger get() = this

    /**
     * Duplicates are not checked: a backend registered twice receives every message twice.
     */
    fun register(backend: Backend) {
        backends += backend
    }

    fun d(message: String, throwable: Throwable? = null) = dispatch(Log.DEBUG, null, message, throwable)

    fun d(tag: String, message: String) = dispatch(Log.DEBUG, tag, message, null)

    fun debug(message: String) = d(message)

    fun debug(tag: String, message: String) = d(tag, message)

    fun log(message: String) = d(message)

    fun log(tag: String, message: String) = d(tag, message)

    fun i(message: String) = dispatch(Log.INFO, null, message, null)

    fun info(message: String) = i(message)

    fun warn(message: String) = dispatch(Log.WARN, null, message, null)

    fun e(message: String, throwable: Throwable? = null) = dispatch(Log.ERROR, null, message, throwable)

    fun error(message: String, throwable: Throwable? = null) = e(message, throwable)

    /**
     * Backends are called in order of registration, on the caller's thread.
     */
    private fun dispatch(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        backends.forEach { it.log(priority, tag, message, throwable) }
    }
}
