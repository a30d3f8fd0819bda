/*
 * Adds input filters to text fields and checks finished text. Each filter is appended to the
 * field's existing ones. keep picks the allowed characters of the typed or pasted range, and
 * changed turns that into an InputFilter answer. filterIdNumber checks a whole ID number apart
 * from the typing filter.
 */
package cn.evtelix.support;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input filters and checks for text fields.
 */
public class EditTextUtils {

    /**
     * One weight for each of the first 17 digits; used together with ID_CHECK_CODES in
     * filterIdNumber.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** Whitespace typed or pasted into the field is dropped. */
    public static void filterSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops spaces, tabs, line breaks and the full-width space U+3000; for example,
                // pasting "a b" leaves "ab".
                return changed(source, start, end, keep(source, start, end, " \t\n\r\u3000", false));
            }
        });
    }

    /** Only digits and X are accepted; a typed x becomes X. */
    public static void setIdCardFormat(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Example: typing "x" keeps "x" and upper-cases it to "X"; that differs from the
                // source, so "X" goes in. Typing "5" is unchanged, so the filter answers null.
                return changed(source, start, end, keep(source, start, end, "0123456789Xx", true).toUpperCase());
            }
        });
    }

    /**
     * The Chinese resident ID number check: 18 characters whose last is the check code of the
     * first 17 digits (weights 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2; sum mod 11 picks from
     * "10X98765432"), or an old 15-digit number (all digits, no check code).
     */
    public static boolean filterIdNumber(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        if (idNumber.length() == 15) {
            // The old form has no check code, so any 15 digits pass.
            return idNumber.matches("\\d{15}");
        }
        // Any other length, or a non-digit among the first 17, fails before the sum.
        if (idNumber.length() != 18 || !idNumber.substring(0, 17).matches("\\d{17}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // charAt(i) - '0' is the digit's value; the first 17 characters were checked to be
            // digits above.
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 mod 11 = 2, which picks "X". A lower-case x
        // passes too because of toUpperCase.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /** True when the text holds anything other than ASCII letters, digits and underscore. */
    public static boolean specialCharacters(String text) {
        // Null and the empty string both answer false.
        return text != null && !text.matches("[A-Za-z0-9_]*");
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        // Copies the old filters into an array one longer, so length limits or filters set earlier
        // stay. Calling a method twice adds its filter twice.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    /** The source's chars that are listed (keepListed) or not listed (!keepListed). */
    private static String keep(CharSequence source, int start, int end, String chars, boolean keepListed) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((chars.indexOf(c) >= 0) == keepListed) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** An InputFilter answer: null (take the source as is) when the text is unchanged. */
    private static CharSequence changed(CharSequence source, int start, int end, String result) {
        // Returning null makes the field take the original source, spans included, when nothing
        // had to be removed or changed.
        return result.contentEquals(source.subSequence(start, end)) ? null : result;
    }
}
