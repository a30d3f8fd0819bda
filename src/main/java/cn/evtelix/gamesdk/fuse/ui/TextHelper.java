/*
 * Builds spannable text for the dialogs, turning the bracketed parts of a string into numbered
 * WpClickSpan links that share one listener.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Text helpers for the dialogs.
 */
public class TextHelper {

    /**
     * Turns each "[...]" part of the text into a link: the brackets are dropped and the part
     * becomes a WpClickSpan in the given colour, numbered from 1 in the order of the text.
     * An unclosed "[" stays as it is.
     */
    public static Spannable getLinkSpan(int color, String text, WpClickSpan.OnSpanClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int index = 0;
        int from = 0;
        while (from < text.length()) {
            int open = text.indexOf('[', from);
            // Only a "]" after the "[" closes it. With no "[" or no closing "]", the rest of the
            // text is appended unchanged, brackets included. Empty text returns an empty builder.
            int close = open < 0 ? -1 : text.indexOf(']', open + 1);
            if (close < 0) {
                builder.append(text, from, text.length());
                break;
            }
            builder.append(text, from, open);
            int start = builder.length();
            builder.append(text, open + 1, close);
            // For "Read [terms] and [policy]" the result is "Read terms and policy", with index 1
            // on "terms" and 2 on "policy". An inner "[" is kept as text, and the first "]" ends
            // the part.
            builder.setSpan(new WpClickSpan(color, ++index, listener), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = close + 1;
        }
        return builder;
    }
}
