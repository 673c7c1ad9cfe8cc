// Stand-in for Google Places' Places (places SDK): remembers that it was initialized; no key is checked.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
