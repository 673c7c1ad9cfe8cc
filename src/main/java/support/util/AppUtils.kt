/*
 * Context and activity extensions for device checks, for opening or promoting other packages, for
 * sharing a support report and for turning vector drawables into bitmaps. openApp checks
 * isPackageInstalled, then either launches the package or asks through a dialog before
 * openInGooglePlay. That call tries the market scheme and falls back to the web store URL. Both
 * share functions build a SupportTechnicalReport from package, build and carrier data and pass its
 * formatted text to an email chooser or a wa.me link.
 */
package support.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.alrofen.transit.shared.lib.R
import com.alrofen.transit.shared.lib.ui.ShareIntentBuilder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import logging.Logger

/**
 * On M and later, returns true only when the active network has Wi-Fi, cellular or VPN transport,
 * so an active ethernet-only network gives false; older releases use the deprecated
 * activeNetworkInfo.
 */
fun Context.isNetworkConnected(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        cm.activeNetwork?.let { network ->
            cm.getNetworkCapabilities(network)?.let { networkCapabilities ->
                return when {
                    networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_VPN) -> true
                    else -> false
                }
            }
        }
    }
    else
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true

    // Reached on M and later when there is no active network or it reports no capabilities.
    return false
}

/**
 * getPackageInfo throws NameNotFoundException for an unknown package; that is logged at debug
 * level and mapped to false.
 */
fun Context.isPackageInstalled(packageName: String): Boolean =
    try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        Logger.d(e.localizedMessage ?: "null", e);
        false
    }

/**
 * applyDimension scales by display density and toInt truncates; for example 10 dp at density 2.75
 * gives 27.5, returned as 27.
 */
fun Context.dpToPx(dips : Float): Int =
    TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
    dips, resources.getDisplayMetrics()).toInt()

/**
 * If the app's own package lookup fails, both version fields read "unknown" instead of aborting
 * the report.
 */
fun Context.buildTechnicalReport() : SupportTechnicalReport  {
    var packageInfo : PackageInfo? = null
    try {
        packageInfo = packageManager.getPackageInfo(packageName, 0)
    } catch(_: PackageManager.NameNotFoundException) {
    }

    // The nullable cast lets a missing telephony service give carrier "unknown" rather than
    // throwing.
    val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    return SupportTechnicalReport(
            packageName,
            packageInfo?.let{PackageInfoCompat.getLongVersionCode(it).toString()} ?: "unknown",
            packageInfo?.versionName ?: "unknown",
            Build.MODEL,
            Build.BRAND,
            Build.DEVICE,
            Build.VERSION.SDK_INT.toString(),
            Build.VERSION.CODENAME,
            Build.VERSION.RELEASE,
            manager?.networkOperatorName ?: "unknown"
    )
}

/**
 * Does nothing when no view has focus, because the window token comes from the focused view.
 */
fun AppCompatActivity.hideKeyboard() {
    val currentFocus = getCurrentFocus()
    if (currentFocus != null) {
        val imm = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

// A package without a launcher activity has no launch intent, and nothing is started.
fun Context.launchApp(packageName: String) =
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) };

fun Context.openInGooglePlay(packageName: String, referrer: String) {
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW,
                 Uri.parse("market://details?id=${packageName}${referrer}")))
    } catch (anfe: ActivityNotFoundException) {
        Logger.d(anfe.localizedMessage ?: "null", anfe)
        // Used when no installed app handles the market scheme; it opens the web store page with
        // the same id and referrer.
        startActivity( //use google play
            Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${packageName}$referrer")))
    }
}

/**
 * The negative button only dismisses the dialog, so nothing is opened.
 */
fun Context.showAppInGooglePlayWithConsent(packageName: String, referrer: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.appNotInstalledOpenFromMarket)
            .setPositiveButton(R.string.yes) {_, _-> openInGooglePlay(packageName, referrer) }
            .setNegativeButton(R.string.no) {_, _-> }
            .show()
}

fun Context.openApp(packageName: String, referrer: String) = if (isPackageInstalled(packageName))
        launchApp(packageName)
            else
                showAppInGooglePlayWithConsent(packageName, referrer)


/**
 * createChooser lets the user pick the mail app; the body is the plain-text report with real line
 * breaks.
 */
fun Context.shareTechnicalReportByEmail(emailRecipient: String, subject: String) {
    val report = buildTechnicalReport().formatReport(getString(R.string.share_technical_report_complement))

    startActivity(
        Intent.createChooser(
            ShareIntentBuilder.from(this)
                .setEmailTo(emailRecipient)
                .setSubject(subject)
                .setText(report)
                .createIntent(),
            getString(R.string.sendEmail)))
}

/**
 * Uses the URL form of the report, whose spaces and line breaks are already percent-encoded,
 * inserted directly as the text query value.
 */
fun Context.shareTechnicalReportByWhatsApp(number : String) {
    val report = buildTechnicalReport().formatReportForUrl(getString(R.string.share_technical_report_complement))
    startActivity( Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/$number?text=$report")))
}

/**
 * The !! throws if the resource cannot be inflated as a vector drawable. The bitmap size is the
 * intrinsic size times scale, truncated; for example a 24x24 vector at scale 1.5 gives 36x36.
 */
fun Context.vectorToBitmap(
    @DrawableRes id: Int,
    @ColorInt color: Int?,
    scale: Float
): Bitmap {
    val vector = VectorDrawableCompat.create(resources, id, null)!!
    val bitmap = Bitmap.createBitmap(
        (vector.intrinsicWidth * scale).toInt(),
        (vector.intrinsicHeight * scale).toInt(),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // Bounds cover the whole canvas so the drawable is scaled to the bitmap size.
    vector.setBounds(0, 0, canvas.width, canvas.height)
    // A null color keeps the drawable's own colors.
    color?.let { DrawableCompat.setTint(vector, it) }
    vector.draw(canvas)
    return bitmap
}
