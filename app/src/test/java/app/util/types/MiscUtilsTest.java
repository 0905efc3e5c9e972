/*
 * Exercises MiscUtils under Robolectric: a little-endian record format with deflated byte arrays,
 * bit and ASCII text helpers, set and iterator builders, a MessageDigest factory, JavaScript
 * session cleanup, a shape edge, shared preferences, a null-argument message and Kotlin reflection
 * type utilities. Each stream test writes with one helper and reads back with its counterpart, so
 * a writer and its reader must change together. The Kotlin checks build List<String> from the
 * default built-ins and compare results against those same built-ins.
 */
package app.util.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.internal.EventHandler;
import com.google.android.gms.ads.internal.JavascriptSession;
import com.google.android.gms.ads.internal.JsEngine;
import com.google.android.material.shape.ShapePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.BuiltInAnnotationDescriptor;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructorKt;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.typesApproximation.ApproximationBounds;
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind;
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilsTest {

    @Test
    public void streamRecords() throws Exception {
        byte[] data = "tunnel tunnel tunnel".getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The array goes out as a record: a 4-byte little-endian raw length, a 4-byte compressed
        // length, then the deflated bytes; the unsigned byte 7 follows right after.
        MiscUtils.writeByteArray(out, data);
        MiscUtils.writeUnsignedByte(out, 7);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(data.length, MiscUtils.readIntLE(in));
        // The second header int is the compressed byte count inflateStream must consume, so the
        // trailing 7 is reachable only if exactly that many are read.
        int deflated = (int) MiscUtils.readIntLE(in);
        assertArrayEquals(data, MiscUtils.inflateStream(in, deflated, data.length));
        assertEquals(7, MiscUtils.readUnsignedByte(in));
        byte[] record = out.toByteArray();
        // Offset 8 skips both 4-byte headers and the view holds exactly the deflated bytes, so
        // asking for one compressed byte more than exists must throw instead of returning short
        // data.
        assertThrows(IllegalStateException.class, () -> MiscUtils.inflateStream(
                new ByteArrayInputStream(record, 8, deflated), deflated + 1, data.length));

        out.reset();
        // 0xBEEF goes out low byte first as EF BE, then 200 as the single byte C8.
        MiscUtils.writeShortLE(out, 0xBEEF);
        MiscUtils.writeUnsignedByte(out, 200);
        MiscUtils.writeUtf8String(out, "é!");
        in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0xBEEF, MiscUtils.readShortLE(in));
        assertEquals(200, MiscUtils.readUnsignedByte(in));
        // utf8Length gives 3 here, 2 bytes for é and 1 for !, and readString consumes exactly that
        // many, so the text follows the byte with nothing in front of it.
        assertEquals("é!", MiscUtils.readString(in, MiscUtils.utf8Length("é!")));
        // Reading the first 3 bytes as one little-endian number rebuilds EF BE C8 as 0xC8BEEF, so
        // short and byte writers share one byte order.
        assertEquals(0xC8BEEFL, MiscUtils.readLongLE(new ByteArrayInputStream(out.toByteArray()), 3));
        // Three bytes requested from two available: readFully throws rather than returning a
        // partial array.
        assertThrows(IllegalStateException.class, () -> MiscUtils.readFully(new ByteArrayInputStream(new byte[2]), 3));
    }

    @Test
    public void bitsAndText() {
        // Bit indexes count from the least significant bit: setting bit 3 of 0 gives 8, clearing
        // bit 0 of 0xFF gives 0xFE.
        assertEquals(8, MiscUtils.setBit((byte) 0, 3));
        assertEquals((byte) 0xFE, MiscUtils.clearBit((byte) 0xFF, 0));
        assertTrue(MiscUtils.testBit((byte) 8, 3));
        assertFalse(MiscUtils.testBit((byte) 8, 2));
        // Only ASCII letters are lowered; À stays as it is.
        assertEquals("Àbc", MiscUtils.asciiToLowerCase("ÀBC"));
        assertEquals("Tunnel", MiscUtils.capitalize("tunnel"));
        // A first character with no upper-case form leaves the string unchanged.
        assertEquals("1a", MiscUtils.capitalize("1a"));
        // With the flag true only ASCII upper case counts, so É at index 1 is rejected; with it
        // false the broader check accepts it.
        assertFalse(MiscUtils.isUpperCaseAt("aÉ", 1, true));
        assertTrue(MiscUtils.isUpperCaseAt("aÉ", 1, false));
        assertEquals(2, MiscUtils.utf8Length("é"));
    }

    @Test
    public void setsAndIterator() {
        assertEquals(Collections.singleton("a"), MiscUtils.singletonSet("a"));
        // Duplicate arguments collapse, and no arguments give an empty set.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), MiscUtils.setOfElements("a", "b", "a"));
        assertTrue(MiscUtils.setOfElements().isEmpty());
        Iterator<Object> iterator = MiscUtils.arrayIterator(new Object[] {1, 2});
        assertEquals(1, iterator.next());
        assertEquals(2, iterator.next());
        assertFalse(iterator.hasNext());
    }

    @Test
    public void digestFactory() throws Exception {
        MiscUtils utils = new MiscUtils();
        String abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        // A null provider falls back to the default provider lookup, an explicit one is used
        // directly; both must give the same digest.
        for (Object digest : new Object[] {utils.getInstance("SHA-256", null), utils.getInstance("SHA-256", Security.getProvider("SUN"))}) {
            // Signum 1 reads the digest as a positive number and %064x pads with leading zeros, so
            // a digest starting with zero bytes still prints as 64 hex digits.
            assertEquals(abc, String.format("%064x", new BigInteger(1, ((MessageDigest) digest).digest("abc".getBytes()))));
        }
        // An unknown algorithm name surfaces as NoSuchAlgorithmException.
        assertThrows(NoSuchAlgorithmException.class, () -> utils.getInstance("NO-SUCH", null));
    }

    @Test
    public void endingJavascriptSessionUnregistersEveryHandler() {
        JsEngine engine = new JsEngine();
        JavascriptSession session = new JavascriptSession(engine);
        for (String event : new String[] {"click", "load"}) {
            EventHandler handler = new EventHandler();
            // Each handler sits both in the engine's map and in the session's list; onSessionEnd
            // must remove it from both.
            engine.getHandlers().put(event, handler);
            session.getEventHandlers().add(new AbstractMap.SimpleEntry<>(event, handler));
        }
        new MiscUtils().onSessionEnd(session);
        assertTrue(engine.getHandlers().isEmpty());
        assertTrue(session.getEventHandlers().isEmpty());
    }

    @Test
    public void drawEdgeEndsAtLength() {
        ShapePath path = new ShapePath();
        // With these arguments the edge must end at x 10 and back on y 0.
        new MiscUtils().drawEdge(10f, 5f, 0.5f, path);
        assertEquals(10f, path.endX, 0f);
        assertEquals(0f, path.endY, 0f);
    }

    @Test
    public void sharedPreferencesAndNotNullMessage() {
        // commit() writes synchronously, so the value is visible through a second
        // getSharedPreferences call on the same store.
        MiscUtils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("k", "v").commit();
        assertEquals("v", MiscUtils.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("k", null));
        // Index 5 selects the message naming parameter subtype of assertSubtype.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> MiscUtils.throwNotNullArgument(5));
        assertTrue(e.getMessage().contains("'subtype'") && e.getMessage().endsWith("assertSubtype must not be null"));
    }

    @Test
    public void kotlinTypes() {
        KotlinBuiltIns builtIns = DefaultBuiltIns.Companion.getInstance();
        SimpleType string = builtIns.getStringType();
        ClassDescriptor list = builtIns.getBuiltInClassByFqName(new FqName("kotlin.collections.List"));
        TypeParameterDescriptor element = list.getDeclaredTypeParameters().get(0);
        // List<String> built from List's class descriptor and one invariant String projection,
        // used as input below.
        SimpleType listOfString = KotlinTypeFactory.simpleNotNullType(TypeAttributes.Companion.getEmpty(), list,
                Collections.singletonList(new TypeProjectionImpl(string)));

        assertTrue(MiscUtils.replaceArgumentsWithStarProjections(listOfString).getArguments().get(0).isStarProjection());
        assertTrue(MiscUtils.makeNullable(string).isMarkedNullable());
        assertSame(builtIns, MiscUtils.builtIns(string).getNullableAnyType().getConstructor().getBuiltIns());
        assertTrue(KotlinBuiltIns.isNullableAny(MiscUtils.builtIns(string).getNullableAnyType()));

        // A captured type for out String; approximating it gives Nothing as lower bound and String
        // as upper.
        KotlinType captured = CapturedTypeConstructorKt.createCapturedType(new TypeProjectionImpl(Variance.OUT_VARIANCE, string));
        ApproximationBounds<KotlinType> bounds = MiscUtils.approximateCapturedTypes(captured);
        assertTrue(KotlinBuiltIns.isNothing(bounds.getLower()));
        assertEquals(string, bounds.getUpper());

        // The argument gives Nothing and String as bounds for List's element parameter; the
        // resulting projection is plain invariant String.
        TypeProjection projected = MiscUtils.createProjectedType(list.getDefaultType(),
                Collections.singletonList(new TypeArgument(element, builtIns.getNothingType(), string))).getArguments().get(0);
        assertEquals(Variance.INVARIANT, projected.getProjectionKind());
        assertEquals(string, projected.getType());

        assertTrue(MiscUtils.isSubtypeOf(string, builtIns.getNullableAnyType()));
        assertFalse(MiscUtils.isSubtypeOf(builtIns.getAnyType(), string));
        // The search looks inside type arguments: String's constructor is found in List<String>,
        // Int's is not.
        assertTrue(MiscUtils.containsTypeConstructor(listOfString, string.getConstructor(), null));
        assertFalse(MiscUtils.containsTypeConstructor(listOfString, builtIns.getIntType().getConstructor(), null));
        assertTrue(MiscUtils.containsType(listOfString, type -> KotlinBuiltIns.isString(type)));
        // List's element parameter declares no bound, so its upper bound is the default Any?.
        assertEquals(builtIns.getNullableAnyType(), MiscUtils.selectUpperBound(element));

        Set<TypeParameterDescriptor> parameters = new HashSet<>();
        // Results go into the caller's set; for List<E> checked against Any, E is the one
        // collected.
        MiscUtils.collectSubtypeParameters(list.getDefaultType(), builtIns.getAnyType(), parameters, null);
        assertEquals(Collections.singleton(element), parameters);

        assertFalse(MiscUtils.isUnresolvedType(string));
        assertTrue(MiscUtils.isUnresolvedType(ErrorUtils.createErrorType(ErrorTypeKind.UNRESOLVED_TYPE, "Missing")));
        // List's E is declared out, so an out projection on it is redundant and comes back
        // invariant; with no parameter to compare, the given variance is kept.
        assertEquals(Variance.INVARIANT, MiscUtils.createTypeProjection(string, Variance.OUT_VARIANCE, element).getProjectionKind());
        assertEquals(Variance.OUT_VARIANCE, MiscUtils.createTypeProjection(string, Variance.OUT_VARIANCE, null).getProjectionKind());

        FqName deprecated = new FqName("kotlin.Deprecated");
        Annotations annotations = Annotations.Companion.create(Collections.singletonList(
                new BuiltInAnnotationDescriptor(builtIns, deprecated, Collections.emptyMap(), false)));
        // Empty annotations on a type that has none return the very same instance, hence
        // assertSame.
        assertSame(string, MiscUtils.replaceAnnotations(string, Annotations.Companion.getEMPTY()));
        assertTrue(MiscUtils.replaceAnnotations(string, annotations).getAnnotations().hasAnnotation(deprecated));
    }
}
