// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package f4

import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancementKt
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

object a_2 {
    fun n(type: UnwrappedType, origin: KotlinType): UnwrappedType = TypeWithEnhancementKt.inheritEnhancement(type, origin)
}
