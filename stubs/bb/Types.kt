// Stand-in: the shrunk names of kotlin-reflect's type model, handed on to kotlin-reflect itself.
package bb

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutionKt
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor
import kotlin.reflect.jvm.internal.impl.types.TypeUtils
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.Variance

typealias a1_2 = TypeConstructor
typealias d0_2 = KotlinType
typealias t1_2 = UnwrappedType
typealias k0_2 = SimpleType
typealias x_2 = FlexibleType
typealias h1_2 = TypeProjection
typealias j1_2 = TypeProjectionImpl
typealias q0_2 = StarProjectionImpl
typealias u1_2 = Variance

object e0_2 {
    fun b(lowerBound: SimpleType, upperBound: SimpleType): UnwrappedType = KotlinTypeFactory.flexibleType(lowerBound, upperBound)
}

// replace() with its default arguments: each set bit of mask takes the type's own value
object m1_2 {
    fun d(type: SimpleType, newArguments: List<TypeProjection>, newAttributes: TypeAttributes?, mask: Int): SimpleType =
        TypeSubstitutionKt.replace(type, newArguments, if (mask and 2 != 0) type.attributes else newAttributes!!)

    fun c(type: KotlinType, newArguments: List<TypeProjection>, newAnnotations: Annotations?,
          newArgumentsForUpperBound: List<TypeProjection>?, mask: Int): KotlinType =
        TypeSubstitutionKt.replace(type, newArguments, if (mask and 2 != 0) type.annotations else newAnnotations!!,
            if (mask and 4 != 0) newArguments else newArgumentsForUpperBound!!)
}

object o1_2 {
    fun b(first: Variance, second: Variance): Variance = TypeSubstitutor.combine(first, second)
}

object r1_2 {
    fun k(type: KotlinType, nullable: Boolean): KotlinType = TypeUtils.makeNullableIfNeeded(type, nullable)
    fun j(type: KotlinType, nullable: Boolean): KotlinType = TypeUtils.makeNullableAsSpecified(type, nullable)
    fun c(type: KotlinType, predicate: (UnwrappedType) -> Boolean): Boolean = TypeUtils.contains(type, predicate)
}
