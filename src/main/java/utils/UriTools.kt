package utils

import android.os.StrictMode

/**
 * Lets the app hand file:// URIs (such as a saved departures image) to other apps.
 */
fun registerUriTools() {
    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
}
