package core.builtins

import core.builtins.i_2
import core.builtins.k_2

/**
 * Top-level class ids built from the types in [i_2.x] together with string, boolean and enum.
 */
object SpecialTypeNames {

    /**
     * Evaluated once. The LinkedHashSet drops duplicates and keeps insertion order, and both
     * accessors return this same set.
     */
    private val classIds: Set<lj.b_2> = i_2.x.asSequence()
        .map { type -> k_2.c(type) }
        .plus(k_2.a_2.h.l())
        .plus(k_2.a_2.j.l())
        .plus(k_2.a_2.s.l())
        .mapTo(LinkedHashSet(), lj.b_2::m)

    fun allFqNames(): Set<lj.b_2> = classIds

    val fqNames: Set<lj.b_2>
        get() = classIds
}
