package support.util

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow (its onEach steps do the work) while [owner] is started.
 */
fun <T : Any> Flow<T>.observeInLifecycle(owner: LifecycleOwner) = FlowObserver(owner, this) {}
