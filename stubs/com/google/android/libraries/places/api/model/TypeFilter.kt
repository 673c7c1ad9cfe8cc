// Stand-in for Google Places' TypeFilter (places SDK): the kind of places autocomplete offers.
package com.google.android.libraries.places.api.model

enum class TypeFilter { CITIES }
