/*
 * Returns its first argument untouched; the key argument is not used.
 */
package strings;

public final class StringDecoder {

    // The code's strings stay hidden: hands back what it is given
    public static String decode(String data, String key) {
        return data;
    }
}
