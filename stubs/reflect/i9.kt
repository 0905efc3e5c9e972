// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package i9

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType

class g(private val builtIns: KotlinBuiltIns) {
    fun q(): SimpleType = builtIns.nullableAnyType
    fun p(): SimpleType = builtIns.nothingType

    companion object {
        fun H(type: KotlinType): Boolean = KotlinBuiltIns.isNothing(type)
        fun I(type: KotlinType): Boolean = KotlinBuiltIns.isNullableAny(type)
    }
}
