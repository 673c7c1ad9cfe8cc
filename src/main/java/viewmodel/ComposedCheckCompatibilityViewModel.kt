/*
 * Runs a compatibility check and calls one of three callbacks depending on the result. It also
 * keeps the compatible callback so that invokeOnCompatible can run it again later.
 */
package viewmodel

import app.services.CompatibilityChecker
import app.services.CompatibilityChecker.CompatibilityResult
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive

class ComposedCheckCompatibilityViewModel(
    private val compatibility: CompatibilityChecker
) {
    /**
     * Assigned only in checkCompatibility, so calling invokeOnCompatible first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onCompatible: () -> Unit

    suspend fun checkCompatibility(
        onCompatible: () -> Unit,
        onUserResolvable: suspend () -> Unit,
        onNotCompatible: suspend () -> Unit
    ) {
        // Stored before the check, so the callback is kept even when the result is not Compatible.
        this.onCompatible = onCompatible

        when (compatibility.check()) {
            CompatibilityResult.Compatible -> onCompatible()
            CompatibilityResult.UserResolvable -> onUserResolvable()
            CompatibilityResult.NotCompatible -> onNotCompatible()
        }.exhaustive
    }

    fun invokeOnCompatible() {
        onCompatible()
    }
}
