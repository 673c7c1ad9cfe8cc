/*
 * Calls the handler only for non-null events that have not yet been consumed.
 */
package app.viewmodel

import androidx.lifecycle.Observer

class EventObserver<T>(private val handler: (T) -> Unit) : Observer<Event<T>?> {

    override fun onChanged(event: Event<T>?) {
        event?.consume()?.let {
            handler(it)
        }
    }
}
