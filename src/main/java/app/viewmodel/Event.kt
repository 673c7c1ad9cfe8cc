/*
 * Wraps a value so consume returns it once and null on every later call.
 */
package app.viewmodel

open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun consume(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
