/*
 * Turns Base64 text into a string by reading the decoded bytes as UTF-8; malformed Base64 makes
 * Base64.decode throw IllegalArgumentException.
 */
package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class TextCodec {

    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
