/*
 * Formats and parses dates with SimpleDateFormat, using a fresh instance and Locale.US on each
 * call and falling back to a second pattern when parsing.
 */
package cn.evtelix.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in and out. A null pattern means {@link #DEFAULT_PATTERN}.
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Formats the date with the pattern. */
    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat on each call, since the class keeps state while working and is
        // not thread-safe. Locale.US keeps digits and names ASCII whatever the device locale.
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US).format(date);
    }

    /** Parses the text with the pattern; null when it does not fit. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", or else "yyyy-MM-dd"; null when neither fits. */
    public static Date parseDate(String text) {
        Date date = parseDate(text, DEFAULT_PATTERN);
        // A text with a day but no time fails the first pattern and is read with the second, at
        // midnight.
        return date != null ? date : parseDate(text, "yyyy-MM-dd");
    }
}
