package core.builtins

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

/**
 * Returns `true` if [classDescriptor] passes [DescriptorUtils.isCompanionObject] and the id derived from its class id is in [SpecialTypeNames.fqNames].
 */
fun SpecialTypeNames.isBuiltInsSpecialClass(classDescriptor: ClassDescriptor): Boolean {
    // The id is looked up only when the first check passes. A null id is never in the set, so the
    // result is then false.
    return DescriptorUtils.isCompanionObject(classDescriptor) && DescriptorUtilsKt.getClassId(classDescriptor)?.outerClassId in fqNames
}
