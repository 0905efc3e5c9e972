// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package gb

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class d_2(val a: TypeParameterDescriptor, val b: KotlinType, val c: KotlinType)

class a_2<T>(val a: T, val b: T)
