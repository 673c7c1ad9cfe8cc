package app.services

/**
 * Tells whether the device can run the app.
 */
interface CompatibilityChecker {

    suspend fun check(): CompatibilityResult

    sealed class CompatibilityResult {
        object Compatible : CompatibilityResult()
        object UserResolvable : CompatibilityResult()
        object NotCompatible : CompatibilityResult()
    }
}
