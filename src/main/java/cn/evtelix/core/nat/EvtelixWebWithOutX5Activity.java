/*
 * Shows a single URL in a WebView created in code, with an optional title bar whose back button
 * finishes the page. The start overloads pack the URL and flags into the intent. A close listener
 * cannot travel in an intent, so it is parked in a static map under a fresh id and only the id
 * goes with the intent. onDestroy removes and calls that listener when the page really ends,
 * skipping configuration changes. http and https links load inside the page, and any other scheme
 * is handed to the system.
 */
package cn.evtelix.core.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.ResUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain WebView page (layout hl_core_web_view): policy pages, the GM page, the juvenile reminder
 * and the cashier.
 */
public class EvtelixWebWithOutX5Activity extends Activity {

    public static final String EXTRA_URL = "evtelix_web_url";
    public static final String EXTRA_SHOW_TITLE = "evtelix_web_show_title";
    public static final String EXTRA_BACK_IN_WEB = "evtelix_web_back_in_web";
    /**
     * The key of the listener in CLOSE_LISTENERS. Zero, the default when the extra is absent,
     * means there is no listener.
     */
    public static final String EXTRA_CLOSE_ID = "evtelix_web_close_id";

    /** Told when the page is closed (the cashier uses it to ask the order's state). */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Starts at 1 so no listener ever gets id 0, the value onCreate reads as "none".
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * Shared by all pages, and every access is synchronized on the map itself.
     */
    private static final Map<Integer, OnCloseListener> CLOSE_LISTENERS = new HashMap<>();

    private WebView mWebView;
    private boolean backInWeb;
    private int closeId;

    /** Opens url with a title bar (showTitle) whose back button closes the page. */
    public static void start(Activity activity, String url, boolean showTitle) {
        // Passes backInWeb true, so the back key walks the web history before it closes the page.
        start(activity, url, showTitle, true);
    }

    /**
     * Opens url. showTitle: a title bar with a back button; backInWeb: the back key goes back in
     * the page's history first (false: it closes the page).
     */
    public static void start(Context context, String url, boolean showTitle, boolean backInWeb) {
        start(context, url, showTitle, backInWeb, null);
    }

    /** Opens url and tells listener once the page is closed. */
    public static void start(Context context, String url, boolean showTitle, boolean backInWeb, OnCloseListener listener) {
        if (context == null || TextUtils.isEmpty(url)) {
            Logcat.e("EvtelixWebWithOutX5Activity: no context or url");
            return;
        }
        Intent intent = new Intent(context, EvtelixWebWithOutX5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        intent.putExtra(EXTRA_BACK_IN_WEB, backInWeb);
        if (listener != null) {
            // Registered before the activity starts, so the listener is already in place when
            // onDestroy looks for it.
            int id = NEXT_ID.getAndIncrement();
            synchronized (CLOSE_LISTENERS) {
                CLOSE_LISTENERS.put(id, listener);
            }
            intent.putExtra(EXTRA_CLOSE_ID, id);
        }
        // A non-activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // Missing extras default to a title bar and back-in-web, the same as the three-argument
        // start.
        boolean showTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE, true);
        backInWeb = intent.getBooleanExtra(EXTRA_BACK_IN_WEB, true);
        closeId = intent.getIntExtra(EXTRA_CLOSE_ID, 0);

        setContentView(ResUtils.getResId(this, "hl_core_web_view", "layout"));
        View back = findViewById(ResUtils.getResId(this, "hl_core_webview_back", "id"));
        final TextView title = findViewById(ResUtils.getResId(this, "hl_core_webview_title", "id"));
        FrameLayout container = findViewById(ResUtils.getResId(this, "hl_core_webview_container", "id"));
        // The title bar is taken as the back button's parent view, so hiding it hides the back
        // button and the title together.
        View titleBar = (View) back.getParent();
        titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built in code and added to the container, so onDestroy can detach it and destroy it.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                // Returning false lets the WebView load http and https links itself. For example,
                // an https link stays in the page, while a tel: link falls through to the system
                // branch below.
                if (u != null && (u.startsWith("http://") || u.startsWith("https://"))) {
                    return false;
                }
                // Other schemes (pay apps, tel:) go to the system.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(u)));
                } catch (Exception e) {
                    Logcat.e("EvtelixWebWithOutX5Activity cannot open " + u);
                }
                // Returning true keeps the WebView from loading the scheme itself, whether or not
                // an app accepted it.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                // The page's own title replaces the bar's text once the page reports one.
                if (title != null && t != null) {
                    title.setText(t);
                }
            }
        });
        container.addView(mWebView);
        Logcat.d("EvtelixWebWithOutX5Activity load " + url);
        mWebView.loadUrl(url);
    }

    /** The page's WebView. */
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onBackPressed() {
        // With backInWeb false, the key closes the page even when there is history.
        if (backInWeb && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is removed from its parent before destroy. The field is then cleared, so
            // getWebView returns null afterwards.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        // A rotation recreates the page with the same intent and id, so the listener is kept for
        // the new instance. Only a real close removes and calls it, at most once per id.
        if (closeId != 0 && !isChangingConfigurations()) {
            OnCloseListener listener;
            synchronized (CLOSE_LISTENERS) {
                listener = CLOSE_LISTENERS.remove(closeId);
            }
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
