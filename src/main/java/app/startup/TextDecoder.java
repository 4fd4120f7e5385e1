/*
 * Both entry points behave the same, so callers may use either; null passes through as null.
 */
package app.startup;

/** Second stage of the hidden strings: hands its argument back unchanged. */
public class TextDecoder {
    public static String decodePrimaryText(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
