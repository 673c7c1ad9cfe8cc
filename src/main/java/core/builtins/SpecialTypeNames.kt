package core.builtins

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

/**
 * Top-level class ids built from the types in [PrimitiveType.NUMBER_TYPES] together with string, boolean and enum.
 */
object SpecialTypeNames {

    /**
     * Evaluated once. The LinkedHashSet drops duplicates and keeps insertion order, and both
     * accessors return this same set.
     */
    private val classIds: Set<ClassId> = PrimitiveType.NUMBER_TYPES.asSequence()
        .map { type -> StandardNames.getPrimitiveFqName(type) }
        .plus(StandardNames.FqNames.string.toSafe())
        .plus(StandardNames.FqNames._boolean.toSafe())
        .plus(StandardNames.FqNames._enum.toSafe())
        .mapTo(LinkedHashSet(), ClassId::topLevel)

    fun allFqNames(): Set<ClassId> = classIds

    val fqNames: Set<ClassId>
        get() = classIds
}
