package core.builtins

/**
 * Returns `true` if [classDescriptor] passes [pj.d_2.x] and the id derived from its class id is in [SpecialTypeNames.fqNames].
 */
fun SpecialTypeNames.isBuiltInsSpecialClass(classDescriptor: mi.e_2): Boolean {
    // The id is looked up only when the first check passes. A null id is never in the set, so the
    // result is then false.
    return pj.d_2.x(classDescriptor) && tj.a_2.g(classDescriptor)?.g() in fqNames
}
