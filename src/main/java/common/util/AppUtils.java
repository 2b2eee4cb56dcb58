/*
 * Static string helpers that join pieces of query text, and a wrapper that logs errors. The
 * private constructor keeps the class from being instantiated.
 */
package common.util;

import android.util.Log;

/**
 * Small helpers used to build the SQL of the query threads and to log errors.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String concatQuery(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newQueryBuilder(String s) {
        return new StringBuilder(s);
    }

    /**
     * Appends to the given builder and so changes it; reusing the builder keeps the earlier text.
     */
    public static String buildQuery(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /**
     * Appends the value, then the closing quote character.
     */
    public static String buildQueryWithQuote(StringBuilder sb, String value, char quote) {
        return sb.append(value).append(quote).toString();
    }

    /**
     * Logs at error level, with name as the message and the throwable's stack trace.
     */
    public static void logError(String tag, Throwable throwable, String name) {
        Log.e(tag, name, throwable);
    }
}
