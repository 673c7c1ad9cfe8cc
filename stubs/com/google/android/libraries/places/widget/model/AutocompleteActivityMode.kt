// Stand-in for Google Places' AutocompleteActivityMode (places SDK): how the autocomplete screen is shown.
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN }
