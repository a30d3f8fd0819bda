/*
 * Clickable span that draws its text in a fixed colour without an underline. When tapped, it
 * forwards the tapped view and its stored index to a shared listener. TextHelper creates one per
 * bracketed part.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A coloured, clickable part of a text (see TextHelper.getLinkSpan). It reports its index, so one
 * listener can serve every link of the text.
 */
public class WpClickSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        /**
         * @param index the link's place in the text, counted from 1
         */
        void onClick(View v, int index);
    }

    private final int color;
    private final int index;
    private final OnSpanClickListener listener;

    public WpClickSpan(int color, int index, OnSpanClickListener listener) {
        this.color = color;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the span inert: it still looks like a link, but a tap does
        // nothing.
        if (listener != null) {
            listener.onClick(widget, index);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Turns off the underline a ClickableSpan draws by default, leaving only the colour to
        // mark the link.
        ds.setUnderlineText(false);
    }
}
