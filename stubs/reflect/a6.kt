// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package a6

import kotlin.reflect.jvm.internal.impl.types.FlexibleTypesKt
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType

object a_2 {
    fun D(type: KotlinType): Boolean = FlexibleTypesKt.isFlexible(type)
    fun L(type: KotlinType): SimpleType = FlexibleTypesKt.lowerIfFlexible(type)
    fun Y(type: KotlinType): SimpleType = FlexibleTypesKt.upperIfFlexible(type)
}
