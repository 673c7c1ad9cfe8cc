package com.torravel.univ.lib.entities

import androidx.annotation.Keep

/**
 * Kept from shrinking and all fields defaulted, so reflection can build it with no arguments.
 */
@Keep
data class FirebaseUnivFavModel(
    val a: String? = null,
    val t: Int? = null,
    val i: String? = null,
    val n: String? = null
)
