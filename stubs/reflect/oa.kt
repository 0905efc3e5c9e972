// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package oa

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructorKt
import kotlin.reflect.jvm.internal.impl.types.KotlinType

typealias b_2 = CapturedTypeConstructor

object d_2 {
    fun b(type: KotlinType): Boolean = CapturedTypeConstructorKt.isCaptured(type)
}
