/*
 * Wraps a framework Dialog around the hl_notice_dialog layout, resolving its views by name through
 * ResUtils, and offers setters for the title, the HTML content and the single button. The caller
 * sets the texts and a listener before showing it. Back and outside touches are both disabled, so
 * the button's listener is the only way to close it.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

/**
 * The init notice (layout hl_notice_dialog): a title, an HTML content and one button. It stays up
 * until the button's listener closes it (the notice may hold the player back from logging in).
 */
public class NoticeDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mContent;
    private final Button mLeft;

    public NoticeDialog(Context context) {
        super(context);
        // Must run before setContentView. The transparent background leaves the frame's look to
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.getResId(context, "hl_notice_dialog", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mTitle = (TextView) findViewById(ResUtils.getResId(context, "hl_dialog_title", "id"));
        mContent = (TextView) findViewById(ResUtils.getResId(context, "hl_dialog_content", "id"));
        mLeft = (Button) findViewById(ResUtils.getResId(context, "hl_dialog_left", "id"));
        // Needed for links in the HTML content to react to taps.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
    }

    public void setDialogContent(String content) {
        // Null content is shown as empty text rather than passed to Html.fromHtml.
        mContent.setText(Html.fromHtml(content == null ? "" : content));
    }

    public void setLeftClickText(String text) {
        mLeft.setText(text);
    }

    /**
     * The button has no default action. Until a listener is set, tapping it does nothing, and the
     * dialog cannot be closed.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }
}
