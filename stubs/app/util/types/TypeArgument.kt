// Stand-in: kotlin-reflect keeps its own type argument of a captured-type approximation private.
package app.util.types

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class TypeArgument(val typeParameter: TypeParameterDescriptor, val inProjection: KotlinType, val outProjection: KotlinType)
