package result

/**
 * Outcome of a call: a [Success] value or a [Failure] error. Covariant, so a Failure can be
 * returned wherever a Result with another value type is expected.
 */
sealed class Result<out V, out E>

data class Success<out V>(val value: V) : Result<V, Nothing>()

data class Failure<out E>(val value: E) : Result<Nothing, E>()

fun <V, E> Result<V, E>.valueOrNull(): V? = (this as? Success)?.value

/**
 * Thrown by [ResultBuilder.getOrThrow] on a Failure; the failure itself stays in the builder.
 */
class FailureException : Exception()

/**
 * Unwraps several results in one block: getOrThrow gives a Success's value and throws
 * FailureException on a Failure, which getFailure then returns.
 */
class ResultBuilder<V, E> {
    private var failure: Failure<E>? = null

    fun <T> getOrThrow(result: Result<T, E>): T = when (result) {
        is Success -> result.value
        is Failure -> {
            failure = result
            throw FailureException()
        }
    }

    fun getFailure(): Result<V, E> = failure ?: throw IllegalStateException("No failure was bound")

    fun <T> Result<T, E>.bind(): T = getOrThrow(this)
}

/**
 * Runs [block], where Result.bind() unwraps each value; the first Failure ends the block and is
 * returned.
 */
inline fun <V, E> binding(block: ResultBuilder<V, E>.() -> V): Result<V, E> {
    val builder = ResultBuilder<V, E>()
    return try {
        Success(builder.block())
    } catch (e: FailureException) {
        builder.getFailure()
    }
}
