// The continuation base classes and debug probes used here are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.Result

/**
 * Private holder: createCoroutineUnintercepted is the public way in, and that is how outside code
 * reaches it.
 */
private object CoroutineIntrinsics {
  /**
   * Returns a continuation that runs block on receiver when resumed with Unit and hands block's
   * result or failure to completion.
   */
  fun <R, T> createCoroutineFromSuspendFunction(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
  ): Continuation<Unit> {
    // The debug probe wraps completion once here, so both branches pass on the same probed
    // completion.
    val probeCompletion = probeCoroutineCreated(completion)
    // Suspend lambdas compiled by Kotlin extend BaseContinuationImpl and build their own state
    // machine through create; any other implementation of the function type needs the wrapper
    // below.
    return if (block is BaseContinuationImpl) {
      block.create(receiver, probeCompletion)
    } else {
      // The cast calls the suspend function in its compiled form, where the continuation is the
      // trailing argument; the call may return a value or the suspended marker.
      createCoroutineFromSuspendFunction(probeCompletion) {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, it)
      }
    }
  }

  /**
   * Wraps a plain block in a two-step continuation: the first resume runs block, and a second
   * resume delivers the value block produced after suspending.
   */
  internal inline fun <T> createCoroutineFromSuspendFunction(
    completion: Continuation<T>,
    crossinline block: (Continuation<T>) -> Any?
  ): Continuation<Unit> {
    val context = completion.context
    // An empty context gets the restricted base class, while any other context goes to
    // ContinuationImpl, which carries that context and can be intercepted.
    return if (context === EmptyCoroutineContext)
      object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
        // 0 means not started, 1 means block has run and suspended, and 2 means done; any further
        // resume fails with the error below.
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? =
          when (label) {
            0 -> {
              label = 1
              // A failure passed to the first resume is thrown before block runs.
              result.throwOnFailure()
              block(this) // run the block, may return or suspend
            }
            1 -> {
              label = 2
              // The value block resumed with is returned as this continuation's result, or its
              // failure is rethrown.
              result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
          }
      }
    else
      object : ContinuationImpl(completion as Continuation<Any?>, context) {
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? =
          when (label) {
            0 -> {
              label = 1
              result.throwOnFailure()
              block(this) // run the block, may return or suspend
            }
            1 -> {
              label = 2
              result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
          }
      }
  }
}

/**
 * Nothing is intercepted here, so callers use intercepted() before resuming if the coroutine must
 * be dispatched; it starts on the first resume with Unit.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
  receiver: R,
  completion: Continuation<T>
): Continuation<Unit> =
  CoroutineIntrinsics.createCoroutineFromSuspendFunction(this, receiver, completion)

/**
 * Intercept this continuation with [ContinuationInterceptor].
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
  (this as? ContinuationImpl)?.intercepted() ?: this
