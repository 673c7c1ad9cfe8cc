package app.comparators

import com.torravel.univ.domain.entities.UnivUiStop

/**
 * Orders stop suggestions by name, ignoring case; stops of the same name by their code.
 */
class StopsFocusComparator : Comparator<UnivUiStop> {
    override fun compare(o1: UnivUiStop, o2: UnivUiStop): Int =
        o1.stop.name.compareTo(o2.stop.name, ignoreCase = true).takeIf { it != 0 } ?: o1.stop.humanId.compareTo(o2.stop.humanId)
}
