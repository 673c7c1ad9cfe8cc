/*
 * Ties a flow's collection to a lifecycle owner. On each ON_START a coroutine in the owner's
 * lifecycleScope collects the flow into the collector, and ON_STOP cancels it. The single job
 * field is shared by both events, so each start and stop pair runs one collection.
 */
package support.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

// Collects the flow only while the lifecycle owner is started
class FlowObserver<T: Any>(lifecycleOwner: LifecycleOwner,
                           private val flow: Flow<T>,
                           private val collector: suspend (T) -> Unit
) {
    // Declared before init, so an ON_START replayed during addObserver keeps its job.
    private var job: Job? = null

    /**
     * Registering in init means constructing the object is enough; an owner that is already
     * started gets ON_START replayed at once.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            onLifecycleEvent(source, event)
        })
    }

    private fun onLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // Each restart collects again from the beginning, so a cold flow re-emits its
                // values after every ON_START.
                job = source.lifecycleScope.launch {
                    flow.collect { collector(it) }
                }
            }
            Lifecycle.Event.ON_STOP -> {
                job?.cancel()
                job = null
            }
            else -> {}
        }
    }
}
