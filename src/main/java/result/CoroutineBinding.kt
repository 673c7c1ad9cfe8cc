package result

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Thrown by [CoroutineBinding.bind] on a Failure; it fails the enclosing scope, which cancels the
 * other children. The failure itself stays in the binding.
 */
class BindingException : Exception()

/**
 * The coroutine form of [ResultBuilder]: a scope over [coroutineContext] whose children unwrap
 * results with bind; the first Failure bound is kept and returned by [result].
 */
class CoroutineBinding<E>(override val coroutineContext: CoroutineContext) : CoroutineScope {
    private val failure = AtomicReference<Failure<E>?>()

    fun <V> bind(result: Result<V, E>): V = when (result) {
        is Success -> result.value
        is Failure -> {
            failure.compareAndSet(null, result)
            throw BindingException()
        }
    }

    fun result(): Result<Nothing, E> = failure.get() ?: throw IllegalStateException("No failure was bound")
}
