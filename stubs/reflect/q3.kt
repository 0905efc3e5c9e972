// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package q3

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.types.TypeAttributesKt

object s_2 {
    fun v(attributes: TypeAttributes, annotations: Annotations): TypeAttributes = TypeAttributesKt.replaceAnnotations(attributes, annotations)
}
