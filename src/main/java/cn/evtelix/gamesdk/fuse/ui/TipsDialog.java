/*
 * Wraps a framework Dialog around the hl_dialog_tips layout, with views found by name through
 * ResUtils. The content area switches between a scrolling text panel and a WebView built on first
 * use, and whichever setter ran last decides which one shows. Both buttons start with a dismiss
 * listener. The right button and its divider line are always shown or hidden together. Callers set
 * texts and listeners, then show it.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

/**
 * The SDK's prompt dialog (layout hl_dialog_tips): a title, a text (HTML or a Spannable with
 * clickable links) or a web page, an optional second text under it, and one or two buttons.
 * A button with no listener set closes the dialog.
 */
public class TipsDialog extends Dialog {

    private final TextView mTitle;
    private final View mTextPanel;
    private final TextView mContent;
    private final TextView mRemainContent;
    private final FrameLayout mWebPanel;
    /**
     * Created on the first setWebView call and reused for later pages.
     */
    private WebView mWebView;
    private final Button mLeft;
    private final Button mRight;
    private final View mLine;

    /**
     * @param cancelable whether the back key closes the dialog (a touch outside never does)
     * @param showRight  whether the right button shows from the start; setRightText shows it too
     */
    public TipsDialog(Context context, boolean cancelable, boolean showRight) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context); // DialogHelper reuses a dialog only for its own activity
        }
        // Requested before setContentView, as the framework requires. The transparent background
        // leaves the look to the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.getResId(context, "hl_dialog_tips", "layout"));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        mTitle = (TextView) findView("hl_dialog_title");
        mTextPanel = findView("hl_dialog_sv");
        mContent = (TextView) findView("hl_dialog_content");
        mRemainContent = (TextView) findView("hl_dialog_content_minute");
        mWebPanel = (FrameLayout) findView("hl_dialog_web");
        mLeft = (Button) findView("hl_dialog_btn_left");
        mRight = (Button) findView("hl_dialog_btn_right");
        mLine = findView("hl_dialog_line");
        // Lets links inside HTML or WpClickSpan content respond to taps.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Passing null installs the default dismiss listeners, so a fresh dialog closes on either
        // button.
        setLeftListener(null);
        setRightListener(null);
        showRight(showRight);
    }

    private View findView(String name) {
        return findViewById(ResUtils.getResId(getContext(), name, "id"));
    }

    private void showRight(boolean show) {
        // The divider follows the right button, so a single left button shows no divider.
        mRight.setVisibility(show ? View.VISIBLE : View.GONE);
        mLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty hides the title.
     */
    public void setTitleText(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * The text may hold simple HTML (&lt;br/&gt;, &lt;font color&gt;, links).
     */
    public void setContentText(String content) {
        // Null becomes empty text. The parsed HTML is wrapped in a SpannableString so it can go
        // through the Spannable overload.
        setContentText(new SpannableString(Html.fromHtml(content == null ? "" : content)));
    }

    public void setContentText(Spannable content) {
        mContent.setText(content);
        // Showing text hides any web page set earlier, so only one content panel is visible.
        mTextPanel.setVisibility(View.VISIBLE);
        mWebPanel.setVisibility(View.GONE);
    }

    /**
     * A second text under the content (e.g. the remaining play time); null or empty hides it.
     */
    public void setRemainContent(String remainContent) {
        if (TextUtils.isEmpty(remainContent)) {
            mRemainContent.setVisibility(View.GONE);
        } else {
            mRemainContent.setText(Html.fromHtml(remainContent));
            mRemainContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a web page in place of the text: an http(s) or file URL is loaded, anything else is
     * shown as HTML.
     */
    public void setWebView(String urlOrHtml) {
        if (mWebView == null) {
            // Only the first call builds and attaches the WebView. Setting a WebViewClient keeps
            // link navigation inside this view.
            mWebView = new WebView(getContext());
            mWebView.setWebViewClient(new WebViewClient());
            mWebPanel.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        String text = urlOrHtml == null ? "" : urlOrHtml.trim();
        if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("file://")) {
            mWebView.loadUrl(text);
        } else {
            // Anything without those schemes, a bare domain included, is rendered as HTML markup
            // with no base URL.
            mWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        }
        mWebPanel.setVisibility(View.VISIBLE);
        mTextPanel.setVisibility(View.GONE);
    }

    public void setLeftText(String text) {
        mLeft.setText(text);
    }

    public void setRightText(String text) {
        mRight.setText(text);
        // A non-empty text shows the right button and divider, and an empty or null one hides
        // them, overriding the constructor's showRight.
        showRight(!TextUtils.isEmpty(text));
    }

    public void setLeftListener(View.OnClickListener listener) {
        // Null restores the default, which just dismisses the dialog.
        mLeft.setOnClickListener(listener != null ? listener : v -> dismiss());
    }

    public void setRightListener(View.OnClickListener listener) {
        mRight.setOnClickListener(listener != null ? listener : v -> dismiss());
    }
}
