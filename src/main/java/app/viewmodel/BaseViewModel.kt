/*
 * Holds UI state, one-shot events and a loading flag in mutable flows, exposing read-only
 * StateFlow views that subclasses update through setState and postEvent.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class BaseViewModel<S : UiState, E : UiEvent> : ViewModel() {

    private val stateFlow = MutableStateFlow<S?>(null)
    /**
     * Each post wraps the event in a new Event, so StateFlow emits it even when an equal event was
     * posted before.
     */
    private val eventFlow = MutableStateFlow<Event<E>?>(null)
    private val loadingFlow = MutableStateFlow(false)

    val state: StateFlow<S?> by lazy { stateFlow }
    val events: StateFlow<Event<E>?> by lazy { eventFlow }
    val loading: StateFlow<Boolean> by lazy { loadingFlow }

    protected fun postEvent(event: E) {
        eventFlow.value = Event(event)
    }

    protected fun setState(state: S) {
        stateFlow.value = state
    }

}
