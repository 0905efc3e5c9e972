package app.util.types

import android.content.Context
import android.content.SharedPreferences

import bb.a1_2
import bb.d0_2
import bb.e0_2
import bb.h1_2
import bb.j1_2
import bb.k0_2
import bb.m1_2
import bb.o1_2
import bb.q0_2
import bb.r1_2
import bb.t1_2
import bb.u1_2
import bb.x_2

import d6.b12
import d6.ct
import d6.dq
import d6.l62
import d6.oj2
import d6.u30

import e5.d1_2

import app.util.types.l_2

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.AbstractMap
import java.util.ArrayList
import java.util.HashSet
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

import l9.y0_2

import q3.s_2

open class MiscUtils : u30, l62, oj2 {

    override fun e_5(o: Any?) {
        val javascriptSessionState = o as ct
        d1_2.h("Ending javascript session.")
        for (eventHandlerEntry in javascriptSessionState.l as HashSet<AbstractMap.SimpleEntry<String, dq>>) {
            d1_2.h("Unregistering eventhandler: " + eventHandlerEntry.value.toString())
            javascriptSessionState.k.z0(eventHandlerEntry.key, eventHandlerEntry.value)
        }
        javascriptSessionState.l.clear()
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun c(name: String?, provider: Provider?): Any? {
        return if (provider == null) {
            MessageDigest.getInstance(name)
        } else {
            MessageDigest.getInstance(name, provider)
        }
    }

    open fun drawEdge(length: Float, center: Float, interpolation: Float, path: l_2) {
        path.d(length, 0.0f)
    }

    companion object {

        @JvmStatic
        fun replaceArgumentsWithStarProjections(type: d0_2): d0_2 {
            val unwrapped = type.a1()
            val result: t1_2
            if (unwrapped is x_2) {
                var lowerBound: k0_2 = unwrapped.l
                if (lowerBound.X0().parameters.isNotEmpty() && lowerBound.X0().y() != null) {
                    lowerBound = m1_2.d(lowerBound, lowerBound.X0().parameters.map { q0_2(it) }, null, 2)
                }
                var upperBound: k0_2 = unwrapped.m
                if (upperBound.X0().parameters.isNotEmpty() && upperBound.X0().y() != null) {
                    upperBound = m1_2.d(upperBound, upperBound.X0().parameters.map { q0_2(it) }, null, 2)
                }
                result = e0_2.b(lowerBound, upperBound)
            } else {
                if (unwrapped !is k0_2) {
                    throw b12()
                }
                var simpleType: k0_2 = unwrapped
                if (simpleType.X0().parameters.isNotEmpty() && simpleType.X0().y() != null) {
                    simpleType = m1_2.d(unwrapped, simpleType.X0().parameters.map { q0_2(it) }, null, 2)
                }
                result = simpleType
            }
            return f4.a_2.n(result, unwrapped)
        }

        @JvmStatic
        fun createProjectedType(type: d0_2, parameterTypesWithVariances: List<gb.d_2>): d0_2 {
            type.V0().size
            parameterTypesWithVariances.size
            val list = parameterTypesWithVariances.map { argument ->
                (cb.c_2.a as cb.l_2).d(argument.b, argument.c)
                if (argument.b != argument.c && argument.a.n0() != u1_2.IN_VARIANCE) {
                    if (i9.g.H(argument.b) && argument.a.n0() != u1_2.IN_VARIANCE) {
                        j1_2(if (u1_2.OUT_VARIANCE == argument.a.n0()) u1_2.INVARIANT else u1_2.OUT_VARIANCE, argument.c)
                    } else if (i9.g.I(argument.c)) {
                        j1_2(if (u1_2.IN_VARIANCE != argument.a.n0()) u1_2.IN_VARIANCE else u1_2.INVARIANT, argument.b)
                    } else {
                        j1_2(if (u1_2.OUT_VARIANCE == argument.a.n0()) u1_2.INVARIANT else u1_2.OUT_VARIANCE, argument.c)
                    }
                } else {
                    j1_2(argument.b)
                }
            }
            return m1_2.c(type, list, null, null, 6)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeByteArray(output: OutputStream, bytes: ByteArray) {
            writeLittleEndian(output, bytes.size.toLong(), 4)
            val deflated = deflate(bytes)
            writeLittleEndian(output, deflated.size.toLong(), 4)
            output.write(deflated)
        }

        @JvmStatic
        fun approximateCapturedTypes(type: d0_2): gb.a_2<d0_2> {
            if (a6.a_2.D(type)) {
                val boundsForLower = approximateCapturedTypes(a6.a_2.L(type))
                val boundsForUpper = approximateCapturedTypes(a6.a_2.Y(type))
                return gb.a_2<d0_2>(
                    f4.a_2.n(e0_2.b(a6.a_2.L(boundsForLower.a), a6.a_2.Y(boundsForUpper.a)), type),
                    f4.a_2.n(e0_2.b(a6.a_2.L(boundsForLower.b), a6.a_2.Y(boundsForUpper.b)), type)
                )
            }
            val typeConstructor = type.X0()
            if (oa.d_2.b(type)) {
                val typeProjection = (typeConstructor as oa.b_2).a()
                val bound = r1_2.k(typeProjection.b(), type.Y0())
                return when (typeProjection.a().ordinal) {
                    1 -> gb.a_2<d0_2>(bound, builtIns(type).q())
                    2 -> gb.a_2<d0_2>(r1_2.k(builtIns(type).p(), type.Y0()), bound)
                    else -> throw AssertionError("Only nontrivial projections should have been captured, not: $typeProjection")
                }
            }
            if (type.V0().isNotEmpty() && type.V0().size == typeConstructor.parameters.size) {
                val lowerArguments = ArrayList<gb.d_2>()
                val upperArguments = ArrayList<gb.d_2>()
                for ((typeProjection, typeParameter) in type.V0().zip(typeConstructor.parameters)) {
                    val projectionKind =
                        if (typeProjection.c()) u1_2.OUT_VARIANCE else o1_2.b(typeParameter.n0(), typeProjection.a())
                    val argument = when (projectionKind.ordinal) {
                        0 -> gb.d_2(typeParameter, typeProjection.b(), typeProjection.b())
                        1 -> gb.d_2(typeParameter, typeProjection.b(), ra.b_2.e(typeParameter).q())
                        2 -> gb.d_2(typeParameter, ra.b_2.e(typeParameter).p(), typeProjection.b())
                        else -> throw b12()
                    }
                    if (typeProjection.c()) {
                        lowerArguments.add(argument)
                        upperArguments.add(argument)
                        continue
                    }
                    val inBounds = approximateCapturedTypes(argument.b)
                    val outBounds = approximateCapturedTypes(argument.c)
                    lowerArguments.add(gb.d_2(argument.a, inBounds.b, outBounds.a))
                    upperArguments.add(gb.d_2(argument.a, inBounds.a, outBounds.b))
                }
                // An inconsistent lower argument collapses the lower bound to Nothing
                val hasInconsistentArgument = lowerArguments.any { !(cb.c_2.a as cb.l_2).d(it.b, it.c) }
                val lower: d0_2 =
                    if (hasInconsistentArgument) builtIns(type).p() else createProjectedType(type, lowerArguments)
                val upper = createProjectedType(type, upperArguments)
                return gb.a_2<d0_2>(lower, upper)
            }
            return gb.a_2<d0_2>(type, type)
        }

        @JvmStatic
        fun containsTypeConstructor(type: d0_2, typeConstructor: a1_2, recursiveTypeParameters: Set<y0_2>?): Boolean {
            if (type.X0() == typeConstructor) {
                return true
            }
            val typeParameters = (type.X0().y() as? l9.i_2)?.A()
            return type.V0().withIndex().any { (index, argument) ->
                val typeParameter = typeParameters?.getOrNull(index)
                val isRecursive = typeParameter != null && recursiveTypeParameters != null &&
                        recursiveTypeParameters.contains(typeParameter)
                if (!isRecursive && !argument.c()) {
                    containsTypeConstructor(argument.b(), typeConstructor, recursiveTypeParameters)
                } else {
                    false
                }
            }
        }

        @JvmStatic
        fun isUnresolvedType(type: d0_2): Boolean {
            return type is db.g && type.n.l
        }

        @JvmStatic
        fun makeNullable(type: d0_2): d0_2 {
            return r1_2.j(type, true)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFully(inputStream: InputStream, length: Int): ByteArray {
            val bytes = ByteArray(length)
            var index = 0
            while (index < length) {
                val bytesRead = inputStream.read(bytes, index, length - index)
                check(bytesRead >= 0) { "Not enough bytes to read: $length" }
                index += bytesRead
            }
            return bytes
        }

        @JvmStatic
        @Throws(IOException::class)
        fun inflateStream(stream: InputStream, deflatedLength: Int, inflatedLength: Int): ByteArray {
            val decompressor = Inflater()
            try {
                val decompressed = ByteArray(inflatedLength)
                val buffer = ByteArray(2048)
                var totalDecompressed = 0
                var totalRead = 0
                while (!decompressor.finished() && !decompressor.needsDictionary() && totalDecompressed < deflatedLength) {
                    val nread = stream.read(buffer, 0, minOf(buffer.size, deflatedLength - totalDecompressed))
                    check(nread >= 0) { "Invalid zip data. Stream ended after $totalDecompressed bytes. Expected $deflatedLength bytes" }
                    decompressor.setInput(buffer, 0, nread)
                    try {
                        totalRead += decompressor.inflate(decompressed, totalRead, inflatedLength - totalRead)
                    } catch (e: DataFormatException) {
                        throw IllegalStateException(e.message)
                    }
                    totalDecompressed += nread
                }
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
                value += (bytes[index].toLong() and 0xff) shl (index * 8)
            }
            return value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readShortLE(stream: InputStream): Int {
            return readLongLE(stream, 2).toInt()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readIntLE(stream: InputStream): Long {
            return readLongLE(stream, 4)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUnsignedByte(stream: InputStream): Int {
            return readLongLE(stream, 1).toInt()
        }

        @JvmStatic
        fun replaceAnnotations(type: d0_2, annotations: m9.h_2): d0_2 {
            if (type.u().isEmpty() && annotations.isEmpty()) {
                return type
            }
            return type.a1().d1(s_2.v(type.W0(), annotations))
        }

        @JvmStatic
        fun setBit(value: Byte, bitIndex: Int): Byte {
            return (value.toInt() or (1 shl bitIndex)).toByte()
        }

        @JvmStatic
        fun singletonSet(element: Any?): Set<Any?> {
            return setOf(element)
        }

        @JvmStatic
        fun setOfElements(vararg elements: Any?): Set<Any?> {
            return if (elements.isNotEmpty()) elements.toSet() else emptySet()
        }

        @JvmStatic
        fun asciiToLowerCase(string: String): String {
            val stringBuilder = StringBuilder(string.length)
            for (index in 0 until string.length) {
                var char = string[index]
                if (char in 'A'..'Z') char = char.lowercaseChar()
                stringBuilder.append(char)
            }
            return stringBuilder.toString()
        }

        @JvmStatic
        fun clearBit(value: Byte, bitIndex: Int): Byte {
            return (value.toInt() and (1 shl bitIndex).inv()).toByte()
        }

        @JvmStatic
        fun utf8Length(string: String): Int {
            return string.toByteArray(StandardCharsets.UTF_8).size
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeUtf8String(output: OutputStream, string: String) {
            output.write(string.toByteArray(StandardCharsets.UTF_8))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(output: OutputStream, value: Long, numBytes: Int) {
            output.write(
                ByteArray(numBytes) {
                    ((value shr (it * 8)) and 255).toByte()
                }
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeShortLE(output: OutputStream, value: Int) {
            writeLittleEndian(output, value.toLong(), 2)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeUnsignedByte(output: OutputStream, value: Int) {
            writeLittleEndian(output, value.toLong(), 1)
        }

        @JvmStatic
        fun throwNotNullArgument(index: Int) {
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
        fun getTypeProjection(type: d0_2): h1_2 {
            return j1_2(type)
        }

        @JvmStatic
        fun capitalize(string: String): String {
            if (string.isEmpty()) {
                return string
            }
            val first = string[0]
            return if (first in 'a'..'z') {
                Character.toUpperCase(first).toString() + string.substring(1)
            } else {
                string
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun deflate(bytes: ByteArray): ByteArray {
            val deflater = Deflater(Deflater.BEST_SPEED)
            val baos = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(baos, deflater).use {
                    it.write(bytes)
                }
            } finally {
                deflater.end()
            }
            return baos.toByteArray()
        }

        @JvmStatic
        fun containsType(type: d0_2, predicate: v8.l_2): Boolean {
            return r1_2.c(type, predicate)
        }

        @JvmStatic
        fun createTypeProjection(type: d0_2, variance: u1_2, typeParameter: y0_2?): h1_2 {
            return j1_2(
                if (typeParameter?.n0() == variance) u1_2.INVARIANT else variance,
                type
            )
        }

        @JvmStatic
        fun collectSubtypeParameters(
            subType: d0_2,
            superType: d0_2,
            parameters: MutableSet<y0_2>,
            recursiveTypeParameters: Set<y0_2>?
        ) {
            val classifier = subType.X0().y()
            if (classifier is y0_2) {
                if (subType.X0() != superType.X0()) {
                    parameters.add(classifier)
                } else {
                    for (upperBound in classifier.upperBounds) {
                        collectSubtypeParameters(upperBound, superType, parameters, recursiveTypeParameters)
                    }
                }
            } else {
                val typeParameters = (subType.X0().y() as? l9.i_2)?.A()
                for ((index, typeProjection) in subType.V0().withIndex()) {
                    val typeParameter = typeParameters?.getOrNull(index)
                    val isRecursive = typeParameter != null && recursiveTypeParameters != null &&
                            recursiveTypeParameters.contains(typeParameter)
                    if (!isRecursive && !typeProjection.c() &&
                        typeProjection.b().X0().y() !in parameters &&
                        typeProjection.b().X0() != superType.X0()
                    ) {
                        collectSubtypeParameters(typeProjection.b(), superType, parameters, recursiveTypeParameters)
                    }
                }
            }
        }

        @JvmStatic
        fun builtIns(type: d0_2): i9.g {
            return type.X0().v()
        }

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName + strings.StringDecoder.decode("", ""), 4)
        }

        @JvmStatic
        fun selectUpperBound(typeParameter: y0_2): d0_2 {
            typeParameter.upperBounds.isEmpty()
            // Prefer a bound whose classifier is a class, not an interface or annotation
            val classBound = typeParameter.upperBounds.firstOrNull {
                val classifier = it.X0().y() as? l9.e_2
                classifier != null && classifier.s() != l9.f_2.INTERFACE && classifier.s() != l9.f_2.ANNOTATION_CLASS
            }
            return classBound ?: typeParameter.upperBounds.first()
        }

        @JvmStatic
        fun hasUpperBoundMatching(
            typeParameter: y0_2,
            upperBoundConstructor: a1_2?,
            recursiveTypeParameters: Set<y0_2>?
        ): Boolean {
            val upperBounds = typeParameter.upperBounds
            return upperBounds.any {
                containsTypeConstructor(it, typeParameter.t().X0(), recursiveTypeParameters) &&
                        (upperBoundConstructor == null || it.X0() == upperBoundConstructor)
            }
        }

        @JvmStatic
        fun testBit(value: Byte, bitIndex: Int): Boolean {
            return (1L shl bitIndex and value.toLong()) != 0L
        }

        @JvmStatic
        fun isSubtypeOf(subtype: d0_2, superType: d0_2): Boolean {
            return (cb.c_2.a as cb.l_2).d(subtype, superType)
        }

        @JvmStatic
        fun isUpperCaseAt(str: String, index: Int, asciiOnly: Boolean): Boolean {
            val char = str[index]
            return if (asciiOnly) char in 'A'..'Z' else Character.isUpperCase(char)
        }

        @JvmStatic
        fun arrayIterator(array: Array<Any?>): Iterator<Any?> {
            return w8.a_2(array)
        }
    }
}
