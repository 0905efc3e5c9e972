/*
 * Gathers unrelated helpers into one class. The instance side ends a JavaScript session by
 * unregistering its event handlers, looks up MessageDigest instances and draws a straight shape
 * edge; the companion holds stateless static functions. One group works on Kotlin reflection type
 * descriptors: it approximates captured types into lower and upper bounds, builds projected types,
 * swaps arguments for star projections and walks type arguments looking for constructors or type
 * parameters, with approximateCapturedTypes recursing into itself and finishing in
 * createProjectedType. Another group is a little-endian binary format in which writeLittleEndian
 * and readLongLE sit under every fixed-width reader and writer, and writeByteArray adds
 * deflate-compressed, length-prefixed blocks.
 */
package app.util.types

import android.content.Context
import android.content.SharedPreferences

import com.google.android.gms.ads.internal.AdLog
import com.google.android.gms.ads.internal.EngineFactory
import com.google.android.gms.ads.internal.JavascriptSession
import com.google.android.gms.ads.internal.SessionCallback
import com.google.android.gms.ads.internal.oj2
import com.google.android.material.shape.ShapePath

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.ArrayList
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructorKt
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.FlexibleTypesKt
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeAttributesKt
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutionKt
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor
import kotlin.reflect.jvm.internal.impl.types.TypeUtils
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancementKt
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeChecker
import kotlin.reflect.jvm.internal.impl.types.error.ErrorType
import kotlin.reflect.jvm.internal.impl.types.typesApproximation.ApproximationBounds

/**
 * The class has no fields, so its three instance methods share no state and each can be called on
 * its own.
 */
open class MiscUtils : SessionCallback, EngineFactory, oj2 {

    /**
     * The argument must be a JavascriptSession, or the cast throws ClassCastException before
     * anything is unregistered.
     */
    override fun onSessionEnd(session: Any?) {
        val javascriptSessionState = session as JavascriptSession
        AdLog.info("Ending javascript session.")
        // Each handler is unregistered from the session's engine under the same key it is stored
        // under in the map.
        for (eventHandlerEntry in javascriptSessionState.eventHandlers) {
            AdLog.info("Unregistering eventhandler: " + eventHandlerEntry.value.toString())
            javascriptSessionState.engine.unregisterEventHandler(eventHandlerEntry.key, eventHandlerEntry.value)
        }
        // Clearing the map after the loop means a second call for the same session finds nothing
        // to unregister.
        javascriptSessionState.eventHandlers.clear()
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(name: String?, provider: Provider?): Any? {
        // With a null provider the lookup goes through the default provider list; otherwise only
        // the given provider is asked, and an unknown algorithm name throws
        // NoSuchAlgorithmException either way.
        return if (provider == null) {
            MessageDigest.getInstance(name)
        } else {
            MessageDigest.getInstance(name, provider)
        }
    }

    /**
     * Only the length is used, drawing a straight segment from the path's current point to
     * (length, 0); center and interpolation are ignored, and the method is open so a subclass can
     * draw a shaped edge instead.
     */
    open fun drawEdge(length: Float, center: Float, interpolation: Float, path: ShapePath) {
        path.lineTo(length, 0.0f)
    }

    companion object {

        @JvmStatic
        fun replaceArgumentsWithStarProjections(type: KotlinType): KotlinType {
            // The type is unwrapped first so the code can tell flexible types from simple ones;
            // each bound of a flexible type is rewritten on its own.
            val unwrapped = type.unwrap()
            val result: UnwrappedType
            if (unwrapped is FlexibleType) {
                var lowerBound: SimpleType = unwrapped.lowerBound
                // A bound is rewritten only when its constructor declares parameters and has a
                // declaration; otherwise it is kept as is. For example, List<String> becomes
                // List<*>, while String stays unchanged.
                if (lowerBound.constructor.parameters.isNotEmpty() && lowerBound.constructor.declarationDescriptor != null) {
                    lowerBound = TypeSubstitutionKt.replace(lowerBound, lowerBound.constructor.parameters.map { StarProjectionImpl(it) }, lowerBound.attributes)
                }
                var upperBound: SimpleType = unwrapped.upperBound
                if (upperBound.constructor.parameters.isNotEmpty() && upperBound.constructor.declarationDescriptor != null) {
                    upperBound = TypeSubstitutionKt.replace(upperBound, upperBound.constructor.parameters.map { StarProjectionImpl(it) }, upperBound.attributes)
                }
                result = KotlinTypeFactory.flexibleType(lowerBound, upperBound)
            } else {
                // An unwrapped type that is neither flexible nor simple has no handling and ends
                // in NoWhenBranchMatchedException.
                if (unwrapped !is SimpleType) {
                    throw NoWhenBranchMatchedException()
                }
                var simpleType: SimpleType = unwrapped
                if (simpleType.constructor.parameters.isNotEmpty() && simpleType.constructor.declarationDescriptor != null) {
                    simpleType = TypeSubstitutionKt.replace(unwrapped, simpleType.constructor.parameters.map { StarProjectionImpl(it) }, unwrapped.attributes)
                }
                result = simpleType
            }
            // Whatever the result, any enhancement attached to the original unwrapped type is
            // carried over to it.
            return TypeWithEnhancementKt.inheritEnhancement(result, unwrapped)
        }

        @JvmStatic
        fun createProjectedType(type: KotlinType, parameterTypesWithVariances: List<TypeArgument>): KotlinType {
            // Each TypeArgument's in and out types are turned into one use-site projection, with
            // the declared variance of the parameter deciding whether an explicit modifier is
            // still needed.
            val list = parameterTypesWithVariances.map { argument ->
                if (argument.inProjection != argument.outProjection && argument.typeParameter.variance != Variance.IN_VARIANCE) {
                    // In type Nothing means only an upper limit is known, so the out type is used
                    // with an out modifier. For an invariant parameter with in=Nothing and
                    // out=String the result is out String; for a parameter already declared out,
                    // the modifier is dropped and it is plain String.
                    if (KotlinBuiltIns.isNothing(argument.inProjection) && argument.typeParameter.variance != Variance.IN_VARIANCE) {
                        TypeProjectionImpl(if (Variance.OUT_VARIANCE == argument.typeParameter.variance) Variance.INVARIANT else Variance.OUT_VARIANCE, argument.outProjection)
                    } else if (KotlinBuiltIns.isNullableAny(argument.outProjection)) {
                        TypeProjectionImpl(if (Variance.IN_VARIANCE != argument.typeParameter.variance) Variance.IN_VARIANCE else Variance.INVARIANT, argument.inProjection)
                    } else {
                        TypeProjectionImpl(if (Variance.OUT_VARIANCE == argument.typeParameter.variance) Variance.INVARIANT else Variance.OUT_VARIANCE, argument.outProjection)
                    }
                } else {
                    TypeProjectionImpl(argument.inProjection)
                }
            }
            // The new projection list replaces the type's arguments, and the type keeps its own
            // annotations.
            return TypeSubstitutionKt.replace(type, list, type.annotations, list)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeByteArray(output: OutputStream, bytes: ByteArray) {
            // The block layout is a 4-byte little-endian uncompressed size, then a 4-byte
            // compressed size, then the compressed bytes. Sizes above 4 bytes' range lose their
            // high bytes in writeLittleEndian.
            writeLittleEndian(output, bytes.size.toLong(), 4)
            val deflated = deflate(bytes)
            writeLittleEndian(output, deflated.size.toLong(), 4)
            output.write(deflated)
        }

        @JvmStatic
        fun approximateCapturedTypes(type: KotlinType): ApproximationBounds<KotlinType> {
            // A flexible type is approximated bound by bound. The result's lower is built from the
            // two bounds' lower approximations, and its upper from their upper approximations,
            // each wrapped back into a flexible type.
            if (FlexibleTypesKt.isFlexible(type)) {
                val boundsForLower = approximateCapturedTypes(FlexibleTypesKt.lowerIfFlexible(type))
                val boundsForUpper = approximateCapturedTypes(FlexibleTypesKt.upperIfFlexible(type))
                return ApproximationBounds<KotlinType>(
                    TypeWithEnhancementKt.inheritEnhancement(KotlinTypeFactory.flexibleType(FlexibleTypesKt.lowerIfFlexible(boundsForLower.lower), FlexibleTypesKt.upperIfFlexible(boundsForUpper.lower)), type),
                    TypeWithEnhancementKt.inheritEnhancement(KotlinTypeFactory.flexibleType(FlexibleTypesKt.lowerIfFlexible(boundsForLower.upper), FlexibleTypesKt.upperIfFlexible(boundsForUpper.upper)), type)
                )
            }
            val typeConstructor = type.constructor
            // A captured type is replaced by its projection's type. Captured in T gives the range
            // [T, Any?], and captured out T gives [Nothing, T], with Nothing made nullable when
            // the captured type is marked nullable.
            if (CapturedTypeConstructorKt.isCaptured(type)) {
                val typeProjection = (typeConstructor as CapturedTypeConstructor).projection
                val bound = TypeUtils.makeNullableIfNeeded(typeProjection.type, type.isMarkedNullable)
                return when (typeProjection.projectionKind) {
                    Variance.IN_VARIANCE -> ApproximationBounds<KotlinType>(bound, builtIns(type).nullableAnyType)
                    Variance.OUT_VARIANCE -> ApproximationBounds<KotlinType>(TypeUtils.makeNullableIfNeeded(builtIns(type).nothingType, type.isMarkedNullable), bound)
                    else -> throw AssertionError("Only nontrivial projections should have been captured, not: $typeProjection")
                }
            }
            if (type.arguments.isNotEmpty() && type.arguments.size == typeConstructor.parameters.size) {
                val lowerArguments = ArrayList<TypeArgument>()
                val upperArguments = ArrayList<TypeArgument>()
                for ((typeProjection, typeParameter) in type.arguments.zip(typeConstructor.parameters)) {
                    // A star is treated as out. Otherwise the declared variance and the use-site
                    // projection are combined, and the result decides which of the in and out
                    // sides stay open.
                    val projectionKind =
                        if (typeProjection.isStarProjection) Variance.OUT_VARIANCE else TypeSubstitutor.combine(typeParameter.variance, typeProjection.projectionKind)
                    val argument = when (projectionKind) {
                        // An invariant argument is fixed on both sides. An in argument is bounded
                        // above only by Any?, and an out argument is bounded below only by
                        // Nothing.
                        Variance.INVARIANT -> TypeArgument(typeParameter, typeProjection.type, typeProjection.type)
                        Variance.IN_VARIANCE -> TypeArgument(typeParameter, typeProjection.type, DescriptorUtilsKt.getBuiltIns(typeParameter).nullableAnyType)
                        Variance.OUT_VARIANCE -> TypeArgument(typeParameter, DescriptorUtilsKt.getBuiltIns(typeParameter).nothingType, typeProjection.type)
                    }
                    // Star arguments are passed to both result lists unchanged, without recursing
                    // into them.
                    if (typeProjection.isStarProjection) {
                        lowerArguments.add(argument)
                        upperArguments.add(argument)
                        continue
                    }
                    // Both sides of the argument are approximated recursively. The lower type's
                    // argument takes the narrowest range (in side's upper, out side's lower), and
                    // the upper type's argument takes the widest range (in side's lower, out
                    // side's upper).
                    val inBounds = approximateCapturedTypes(argument.inProjection)
                    val outBounds = approximateCapturedTypes(argument.outProjection)
                    lowerArguments.add(TypeArgument(argument.typeParameter, inBounds.upper, outBounds.lower))
                    upperArguments.add(TypeArgument(argument.typeParameter, inBounds.lower, outBounds.upper))
                }
                // An inconsistent lower argument collapses the lower bound to Nothing
                val hasInconsistentArgument = lowerArguments.any { !KotlinTypeChecker.DEFAULT.isSubtypeOf(it.inProjection, it.outProjection) }
                val lower: KotlinType =
                    if (hasInconsistentArgument) builtIns(type).nothingType else createProjectedType(type, lowerArguments)
                // The upper bound is always built from the widened arguments, even when the lower
                // bound has collapsed to Nothing.
                val upper = createProjectedType(type, upperArguments)
                return ApproximationBounds<KotlinType>(lower, upper)
            }
            return ApproximationBounds<KotlinType>(type, type)
        }

        @JvmStatic
        fun containsTypeConstructor(type: KotlinType, typeConstructor: TypeConstructor, recursiveTypeParameters: Set<TypeParameterDescriptor>?): Boolean {
            // Search is by constructor equality, starting with the type itself and then descending
            // depth-first into its arguments.
            if (type.constructor == typeConstructor) {
                return true
            }
            // Declared type parameters are looked up by argument index, so an argument with no
            // matching parameter is never treated as recursive.
            val typeParameters = (type.constructor.declarationDescriptor as? ClassifierDescriptorWithTypeParameters)?.declaredTypeParameters
            return type.arguments.withIndex().any { (index, argument) ->
                val typeParameter = typeParameters?.getOrNull(index)
                val isRecursive = typeParameter != null && recursiveTypeParameters != null &&
                        recursiveTypeParameters.contains(typeParameter)
                // Star projections and arguments bound to a parameter in recursiveTypeParameters
                // are not searched, which stops self-referencing bounds such as T : Comparable<T>
                // from recursing without end.
                if (!isRecursive && !argument.isStarProjection) {
                    containsTypeConstructor(argument.type, typeConstructor, recursiveTypeParameters)
                } else {
                    false
                }
            }
        }

        @JvmStatic
        fun isUnresolvedType(type: KotlinType): Boolean {
            // True only for error types whose kind marks them unresolved; any other error type, or
            // any normal type, gives false.
            return type is ErrorType && type.kind.isUnresolved
        }

        @JvmStatic
        fun makeNullable(type: KotlinType): KotlinType {
            return TypeUtils.makeNullableAsSpecified(type, true)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFully(inputStream: InputStream, length: Int): ByteArray {
            // A length of 0 returns an empty array without reading anything.
            val bytes = ByteArray(length)
            var index = 0
            while (index < length) {
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // into the rest of the array until all length bytes are filled.
                val bytesRead = inputStream.read(bytes, index, length - index)
                // End of stream (-1) before the array is full raises IllegalStateException through
                // check, not an IOException.
                check(bytesRead >= 0) { "Not enough bytes to read: $length" }
                index += bytesRead
            }
            return bytes
        }

        @JvmStatic
        @Throws(IOException::class)
        fun inflateStream(stream: InputStream, deflatedLength: Int, inflatedLength: Int): ByteArray {
            // The Inflater holds native memory, so end() in the finally block frees it on success
            // and on every exception path.
            val decompressor = Inflater()
            try {
                // The output array is sized from inflatedLength up front, so inflated data beyond
                // that size cannot be written into it.
                val decompressed = ByteArray(inflatedLength)
                val buffer = ByteArray(2048)
                // totalDecompressed counts compressed input bytes taken from the stream, and
                // totalRead counts inflated bytes written to the output array.
                var totalDecompressed = 0
                var totalRead = 0
                while (!decompressor.finished() && !decompressor.needsDictionary() && totalDecompressed < deflatedLength) {
                    // Each read is capped at the compressed bytes still owed, so the stream is
                    // never read past the end of this block. With deflatedLength 5000 the reads
                    // ask for 2048, 2048 and then 904 bytes.
                    val nread = stream.read(buffer, 0, minOf(buffer.size, deflatedLength - totalDecompressed))
                    check(nread >= 0) { "Invalid zip data. Stream ended after $totalDecompressed bytes. Expected $deflatedLength bytes" }
                    decompressor.setInput(buffer, 0, nread)
                    try {
                        // Each inflate call writes at offset totalRead into the remaining output
                        // space and returns how many bytes it produced.
                        totalRead += decompressor.inflate(decompressed, totalRead, inflatedLength - totalRead)
                    } catch (e: DataFormatException) {
                        // Corrupt compressed data is turned into IllegalStateException, the same
                        // kind of error the length checks raise.
                        throw IllegalStateException(e.message)
                    }
                    totalDecompressed += nread
                }
                // Both checks must pass: exactly deflatedLength compressed bytes consumed, and the
                // Inflater at the end of its stream. Stopping early because the Inflater finished
                // or needs a dictionary therefore fails here.
                check(totalDecompressed == deflatedLength) { "Didn't read enough bytes during decompression. expected=$deflatedLength actual=$totalDecompressed" }
                check(decompressor.finished()) { "Inflater did not finish" }
                return decompressed
            } finally {
                decompressor.end()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readString(stream: InputStream, length: Int): String {
            // The length is a count of UTF-8 bytes, not characters, so a two-byte character such
            // as é takes 2 of it.
            val bytes = readFully(stream, length)
            return String(bytes, StandardCharsets.UTF_8)
        }

        // Little-endian, unsigned
        @JvmStatic
        @Throws(IOException::class)
        fun readLongLE(stream: InputStream, length: Int): Long {
            val bytes = readFully(stream, length)
            var value = 0L
            for (index in 0 until length) {
                // Masking with 0xff keeps a byte's sign from spreading into higher bits. Bytes
                // 0x34, 0x12 give 0x1234 = 4660, and byte 0xFF gives 255, not -1.
                value += (bytes[index].toLong() and 0xff) shl (index * 8)
            }
            return value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readShortLE(stream: InputStream): Int {
            // The result is unsigned, so bytes FF FF read as 65535.
            return readLongLE(stream, 2).toInt()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readIntLE(stream: InputStream): Long {
            // The result is returned as a Long so values above Int range stay positive; bytes FF
            // FF FF FF give 4294967295.
            return readLongLE(stream, 4)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUnsignedByte(stream: InputStream): Int {
            // A single byte is read through the little-endian path, giving a value from 0 to 255.
            return readLongLE(stream, 1).toInt()
        }

        @JvmStatic
        fun replaceAnnotations(type: KotlinType, annotations: Annotations): KotlinType {
            // When neither the type nor the new set has annotations, the same instance is returned
            // and no new type is built.
            if (type.annotations.isEmpty() && annotations.isEmpty()) {
                return type
            }
            // The annotations are stored in the type's attributes, so the unwrapped type is
            // rebuilt with its attributes' annotations replaced.
            return type.unwrap().replaceAttributes(TypeAttributesKt.replaceAnnotations(type.attributes, annotations))
        }

        @JvmStatic
        fun setBit(value: Byte, bitIndex: Int): Byte {
            // For example, value 5 (0b101) with bitIndex 1 gives 7 (0b111). Bits set at index 8 or
            // higher are lost by toByte.
            return (value.toInt() or (1 shl bitIndex)).toByte()
        }

        @JvmStatic
        fun singletonSet(element: Any?): Set<Any?> {
            // A null element is allowed and gives a one-element set that contains null.
            return setOf(element)
        }

        @JvmStatic
        fun setOfElements(vararg elements: Any?): Set<Any?> {
            // Duplicates collapse, so setOfElements(1, 1, 2) has two elements.
            return if (elements.isNotEmpty()) elements.toSet() else emptySet()
        }

        @JvmStatic
        fun asciiToLowerCase(string: String): String {
            val stringBuilder = StringBuilder(string.length)
            for (index in 0 until string.length) {
                var char = string[index]
                // Only A–Z are lowered; every other character, including non-ASCII letters such as
                // Ä, is copied unchanged, so "ÄBc" becomes "Äbc".
                if (char in 'A'..'Z') char = char.lowercaseChar()
                stringBuilder.append(char)
            }
            return stringBuilder.toString()
        }

        @JvmStatic
        fun clearBit(value: Byte, bitIndex: Int): Byte {
            // The inverted mask clears one bit and keeps the rest; value 5 (0b101) with bitIndex 0
            // gives 4.
            return (value.toInt() and (1 shl bitIndex).inv()).toByte()
        }

        @JvmStatic
        fun utf8Length(string: String): Int {
            // Counts encoded bytes, not characters, so "é" gives 2; this is the same count
            // writeUtf8String writes.
            return string.toByteArray(StandardCharsets.UTF_8).size
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeUtf8String(output: OutputStream, string: String) {
            // Only the raw UTF-8 bytes are written, with no length prefix or terminator.
            output.write(string.toByteArray(StandardCharsets.UTF_8))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(output: OutputStream, value: Long, numBytes: Int) {
            // Byte i holds bits 8i to 8i+7 of value, lowest first. Value 0x1234 with numBytes 2
            // writes 0x34, 0x12, and any bytes above numBytes are dropped.
            output.write(
                ByteArray(numBytes) {
                    ((value shr (it * 8)) and 255).toByte()
                }
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeShortLE(output: OutputStream, value: Int) {
            // Only the low 16 bits are written; 70000 comes out as 4464.
            writeLittleEndian(output, value.toLong(), 2)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeUnsignedByte(output: OutputStream, value: Int) {
            // Only the low 8 bits are written; 300 comes out as 44.
            writeLittleEndian(output, value.toLong(), 1)
        }

        @JvmStatic
        fun throwNotNullArgument(index: Int) {
            // The call always throws; the three slots fill the format string's parameter name,
            // class name and method name, in that order.
            val args = arrayOfNulls<Any>(3)
            args[0] = when (index) {
                1, 4 -> "b"
                2, 7 -> "typeCheckingProcedure"
                5, 10 -> "subtype"
                6, 11 -> "supertype"
                8 -> "type"
                9 -> "typeProjection"
                else -> "a"
            }
            args[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl"
            // The index also picks the method name; for example, 8 and 9 both map to capture, and
            // unlisted indexes fall back to assertEqualTypes.
            args[2] = when (index) {
                3, 4 -> "assertEqualTypeConstructors"
                5, 6, 7 -> "assertSubtype"
                8, 9 -> "capture"
                10, 11 -> "noCorrespondingSupertype"
                else -> "assertEqualTypes"
            }
            throw IllegalArgumentException(
                String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", *args)
            )
        }

        @JvmStatic
        fun getTypeProjection(type: KotlinType): TypeProjection {
            // Uses the same single-argument TypeProjectionImpl form that createProjectedType uses
            // when an argument's in and out types are equal.
            return TypeProjectionImpl(type)
        }

        @JvmStatic
        fun capitalize(string: String): String {
            // An empty string is returned as is, so string[0] is never read on empty input.
            if (string.isEmpty()) {
                return string
            }
            val first = string[0]
            // Only a first letter a–z is changed: "abc" becomes "Abc", while "élan" and "1ab" come
            // back unchanged.
            return if (first in 'a'..'z') {
                Character.toUpperCase(first).toString() + string.substring(1)
            } else {
                string
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun deflate(bytes: ByteArray): ByteArray {
            // BEST_SPEED favours speed over output size.
            val deflater = Deflater(Deflater.BEST_SPEED)
            val baos = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(baos, deflater).use {
                    it.write(bytes)
                }
            } finally {
                // Closing the stream does not release a Deflater that the caller passed in, so
                // end() is called here to free it.
                deflater.end()
            }
            return baos.toByteArray()
        }

        @JvmStatic
        fun containsType(type: KotlinType, predicate: (UnwrappedType) -> Boolean): Boolean {
            // The predicate is given unwrapped types as TypeUtils.contains walks the type.
            return TypeUtils.contains(type, predicate)
        }

        @JvmStatic
        fun createTypeProjection(type: KotlinType, variance: Variance, typeParameter: TypeParameterDescriptor?): TypeProjection {
            // A variance equal to the parameter's declared variance is redundant, so it becomes
            // INVARIANT; an out request for an out parameter gives a plain projection. A null
            // typeParameter keeps the requested variance.
            return TypeProjectionImpl(
                if (typeParameter?.variance == variance) Variance.INVARIANT else variance,
                type
            )
        }

        @JvmStatic
        fun collectSubtypeParameters(
            subType: KotlinType,
            superType: KotlinType,
            parameters: MutableSet<TypeParameterDescriptor>,
            recursiveTypeParameters: Set<TypeParameterDescriptor>?
        ) {
            // Results build up in the caller's parameters set, which also serves as the visited
            // set that stops repeat descents.
            val classifier = subType.constructor.declarationDescriptor
            if (classifier is TypeParameterDescriptor) {
                // A type parameter whose constructor differs from the supertype's is collected. If
                // they match, the search continues into its upper bounds instead.
                if (subType.constructor != superType.constructor) {
                    parameters.add(classifier)
                } else {
                    for (upperBound in classifier.upperBounds) {
                        collectSubtypeParameters(upperBound, superType, parameters, recursiveTypeParameters)
                    }
                }
            } else {
                val typeParameters = (subType.constructor.declarationDescriptor as? ClassifierDescriptorWithTypeParameters)?.declaredTypeParameters
                for ((index, typeProjection) in subType.arguments.withIndex()) {
                    val typeParameter = typeParameters?.getOrNull(index)
                    val isRecursive = typeParameter != null && recursiveTypeParameters != null &&
                            recursiveTypeParameters.contains(typeParameter)
                    // An argument is descended into only when it is not tied to a recursive
                    // parameter, is not a star, has not been collected already and does not use
                    // the supertype's constructor.
                    if (!isRecursive && !typeProjection.isStarProjection &&
                        typeProjection.type.constructor.declarationDescriptor !in parameters &&
                        typeProjection.type.constructor != superType.constructor
                    ) {
                        collectSubtypeParameters(typeProjection.type, superType, parameters, recursiveTypeParameters)
                    }
                }
            }
        }

        @JvmStatic
        fun builtIns(type: KotlinType): KotlinBuiltIns {
            // The built-ins come from the type's constructor, so types from different modules may
            // give different instances.
            return type.constructor.builtIns
        }

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences {
            // The file name is the app package name plus a decoded suffix. MODE_MULTI_PROCESS is
            // passed with it, so every process using the same name reaches the same file.
            return context.getSharedPreferences(context.packageName + strings.StringDecoder.decode("", ""), Context.MODE_MULTI_PROCESS)
        }

        @JvmStatic
        fun selectUpperBound(typeParameter: TypeParameterDescriptor): KotlinType {
            // Prefer a bound whose classifier is a class, not an interface or annotation
            val classBound = typeParameter.upperBounds.firstOrNull {
                val classifier = it.constructor.declarationDescriptor as? ClassDescriptor
                // Any class kind other than an interface or annotation counts, so enum classes and
                // objects qualify too. For T : Runnable, Number the result is Number.
                classifier != null && classifier.kind != ClassKind.INTERFACE && classifier.kind != ClassKind.ANNOTATION_CLASS
            }
            // If no bound qualifies, the first declared bound is used; first() throws
            // NoSuchElementException if the list is empty.
            return classBound ?: typeParameter.upperBounds.first()
        }

        @JvmStatic
        fun hasUpperBoundMatching(
            typeParameter: TypeParameterDescriptor,
            upperBoundConstructor: TypeConstructor?,
            recursiveTypeParameters: Set<TypeParameterDescriptor>?
        ): Boolean {
            val upperBounds = typeParameter.upperBounds
            // A bound matches when it mentions the parameter itself, as in T : Comparable<T>, and,
            // if a constructor is given, is built on it. T : Comparable<T> with Comparable gives
            // true, and with a null constructor any self-referencing bound is enough.
            return upperBounds.any {
                containsTypeConstructor(it, typeParameter.defaultType.constructor, recursiveTypeParameters) &&
                        (upperBoundConstructor == null || it.constructor == upperBoundConstructor)
            }
        }

        @JvmStatic
        fun testBit(value: Byte, bitIndex: Int): Boolean {
            // The byte is sign-extended to Long, so for a negative byte such as -128 bit 7 tests
            // true, and so does any index above 7.
            return (1L shl bitIndex and value.toLong()) != 0L
        }

        @JvmStatic
        fun isSubtypeOf(subtype: KotlinType, superType: KotlinType): Boolean {
            // Uses the default type checker, so no custom type equality applies.
            return KotlinTypeChecker.DEFAULT.isSubtypeOf(subtype, superType)
        }

        @JvmStatic
        fun isUpperCaseAt(str: String, index: Int, asciiOnly: Boolean): Boolean {
            // An index outside the string throws StringIndexOutOfBoundsException.
            val char = str[index]
            // With asciiOnly only A–Z count. Otherwise Character.isUpperCase decides per char, so
            // letters such as É also count.
            return if (asciiOnly) char in 'A'..'Z' else Character.isUpperCase(char)
        }

        @JvmStatic
        fun arrayIterator(array: Array<Any?>): Iterator<Any?> {
            // The iterator reads the array directly rather than a copy, so later writes to the
            // array show up during iteration.
            return array.iterator()
        }
    }
}
