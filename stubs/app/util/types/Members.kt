// Stand-in: the shrunk members that MiscUtils calls on kotlin-reflect's and material's types, handed on to them.
package app.util.types

import com.google.android.material.shape.ShapePath
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeChecker
import kotlin.reflect.jvm.internal.impl.types.error.ErrorType
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind

typealias l_2 = ShapePath

fun ShapePath.d(x: Float, y: Float) = lineTo(x, y)
fun TypeConstructor.y() = declarationDescriptor
fun TypeConstructor.v() = i9.g(builtIns)
fun KotlinType.a1(): UnwrappedType = unwrap()
fun KotlinType.X0(): TypeConstructor = constructor
fun KotlinType.V0(): List<TypeProjection> = arguments
fun KotlinType.Y0() = isMarkedNullable
fun KotlinType.W0(): TypeAttributes = attributes
fun KotlinType.u() = annotations
fun UnwrappedType.d1(attributes: TypeAttributes): UnwrappedType = replaceAttributes(attributes)
val FlexibleType.l get() = lowerBound
val FlexibleType.m get() = upperBound
fun TypeProjection.a() = projectionKind
fun TypeProjection.b(): KotlinType = type
fun TypeProjection.c() = isStarProjection
fun TypeParameterDescriptor.n0() = variance
fun TypeParameterDescriptor.t() = defaultType
fun ClassifierDescriptorWithTypeParameters.A() = declaredTypeParameters
fun ClassDescriptor.s() = kind
fun CapturedTypeConstructor.a() = projection
fun KotlinTypeChecker.d(subtype: KotlinType, supertype: KotlinType) = isSubtypeOf(subtype, supertype)
val ErrorType.n: ErrorTypeKind get() = kind
val ErrorTypeKind.l get() = isUnresolved
