// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package ra

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

object b_2 {
    fun e(descriptor: DeclarationDescriptor): i9.g = i9.g(DescriptorUtilsKt.getBuiltIns(descriptor))
}
