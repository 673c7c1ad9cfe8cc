package app.services

import android.content.Context
import app.services.CompatibilityChecker.CompatibilityResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * The app needs Google Play services: available is compatible; a missing, old or disabled
 * installation the user can fix is resolvable; anything else is not compatible.
 */
class PlayServicesCompatibilityChecker(private val context: Context) : CompatibilityChecker {

    override suspend fun check(): CompatibilityResult {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(context)
        return when {
            status == ConnectionResult.SUCCESS -> CompatibilityResult.Compatible
            availability.isUserResolvableError(status) -> CompatibilityResult.UserResolvable
            else -> CompatibilityResult.NotCompatible
        }
    }
}
