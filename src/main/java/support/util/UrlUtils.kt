/*
 * Opens a URL with an ACTION_VIEW intent and shows a long toast instead when no activity can
 * handle it.
 */
package support.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alrofen.transit.shared.lib.R

fun AppCompatActivity.openUrlInActivity(url : String) = try {
    startActivity( Intent(Intent.ACTION_VIEW, Uri.parse(url)) )
} catch (e: ActivityNotFoundException) {
    Toast.makeText(this, getString(R.string.webBrowserNotInstalled),
            Toast.LENGTH_LONG).show()
}

/**
 * Casts the receiver to AppCompatActivity, so any other Context throws ClassCastException.
 */
fun Context.openUrl(url: String) =
        (this as AppCompatActivity).openUrlInActivity(url)
