/*
 * Parses text into int or long values, returning the caller's default whenever parsing fails.
 */
package cn.quavero.cubinote.common;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public class ConvertTools {

    /** The int in str, or defaultValue when str is null or not a number. */
    public static int strToInt(String str, int defaultValue) {
        try {
            // Null, empty, "12a" and values outside the int range all throw NumberFormatException
            // here, so they all give defaultValue.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The long in str, or defaultValue when str is null or not a number. */
    public static long strToLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
