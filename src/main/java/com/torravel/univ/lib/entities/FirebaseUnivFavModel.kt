package com.torravel.univ.lib.entities

import androidx.annotation.Keep

/**
 * Kept from shrinking, with defaulted var fields, so Firestore can build it with no arguments and
 * fill it through its setters.
 */
@Keep
data class FirebaseUnivFavModel(
    var a: String? = null,
    var t: Int? = null,
    var i: String? = null,
    var n: String? = null
)
