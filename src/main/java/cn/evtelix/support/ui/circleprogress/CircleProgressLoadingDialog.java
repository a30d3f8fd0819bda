/*
 * Builds, in code and without layout files, a modal dialog with a rounded translucent panel that
 * holds an indeterminate spinner over an optional text line. The Builder collects the text, its
 * size and colour and whether it shows. build hands the Builder to the private constructor, which
 * reads its fields once, so later Builder changes do not touch a dialog already built.
 */
package cn.evtelix.support.ui.circleprogress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evtelix.support.DensityUtils;

/**
 * A plain loading dialog: a spinning circle and, if asked for, a line of text under it. It cannot
 * be cancelled by the user; whoever shows it dismisses it.
 */
public class CircleProgressLoadingDialog extends Dialog {

    private CircleProgressLoadingDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        // The title feature must be dropped before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        int pad = DensityUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Translucent black panel with 8dp corners behind the spinner and the text.
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtils.dip2px(context, 8));
        root.setBackground(background);

        ProgressBar circle = new ProgressBar(context);
        circle.setIndeterminate(true);
        root.addView(circle);

        TextView text = new TextView(context);
        text.setText(builder.message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        text.setTextColor(builder.textColor);
        text.setPadding(0, pad / 2, 0, 0);
        // GONE, not INVISIBLE, so a hidden line leaves no space and the panel shrinks to the
        // spinner.
        text.setVisibility(builder.hasMessage ? View.VISIBLE : View.GONE);
        root.addView(text);

        setContentView(root);
        // A transparent window lets only the rounded panel show, without the dialog's default
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final Context context;
        private String message = "";
        private int textSize = 14;
        private int textColor = Color.WHITE;
        /**
         * Defaults to false, so the text stays hidden even after setMessage until hasMessage(true)
         * is called.
         */
        private boolean hasMessage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param textSize in sp
         * @param color {alpha, red, green, blue}, each 0-255, or {red, green, blue}
         */
        public Builder setMessage(String message, int textSize, int[] color) {
            this.message = message;
            this.textSize = textSize;
            // Any other length, or null, keeps the colour already set; e.g. {255, 0, 0} gives
            // opaque red through Color.rgb, and {128, 255, 0, 0} gives half-transparent red.
            if (color != null && color.length == 4) {
                textColor = Color.argb(color[0], color[1], color[2], color[3]);
            } else if (color != null && color.length == 3) {
                textColor = Color.rgb(color[0], color[1], color[2]);
            }
            return this;
        }

        /** Whether the text line shows. */
        public Builder hasMessage(boolean hasMessage) {
            this.hasMessage = hasMessage;
            return this;
        }

        public CircleProgressLoadingDialog build() {
            return new CircleProgressLoadingDialog(this);
        }
    }
}
