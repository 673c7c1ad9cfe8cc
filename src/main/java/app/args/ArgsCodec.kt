/*
 * Writes agency ids and types as two parallel arrays under fixed keys, and rebuilds the pairs by
 * position.
 */
package app.args

import android.os.Bundle
import com.torravel.univ.domain.entities.UnivAgencyAndType

/**
 * Puts a list of agency configurations into fragment arguments and reads it back.
 */
class ArgsCodec {

    fun toBundle(configList: List<UnivAgencyAndType>): Bundle = Bundle().apply {
        putStringArray(AGENCIES, configList.map { it.agencyId }.toTypedArray())
        putIntArray(TYPES, configList.map { it.type }.toIntArray())
    }

    fun fromBundle(bundle: Bundle): List<UnivAgencyAndType> {
        val agencies = bundle.getStringArray(AGENCIES).orEmpty()
        val types = bundle.getIntArray(TYPES) ?: IntArray(0)
        // zip stops at the shorter array, and a missing key reads as empty, so a bundle lacking
        // either array yields an empty list.
        return agencies.zip(types.toList()) { agency, type -> UnivAgencyAndType(agency, type) }
    }

    private companion object {
        const val AGENCIES = "CONFIG_AGENCIES"
        const val TYPES = "CONFIG_TYPES"
    }
}
