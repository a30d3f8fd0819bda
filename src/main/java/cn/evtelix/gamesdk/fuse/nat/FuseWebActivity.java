/*
 * Shows one URL in a WebView built in code and placed in the layout's container, copying the page
 * title into the title bar. The URL comes from the intent extra that start sets, and an empty or
 * missing one closes the activity at once. The back control and the system back both go through
 * onBackPressed, which steps back in the page history before closing. onDestroy detaches and
 * destroys the WebView.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.ResUtils;

/**
 * A plain web page (layout hl_web_view): a title bar with a back control and the page. Back goes
 * back in the page's history first, then closes.
 */
public class FuseWebActivity extends Activity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, FuseWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time through ResUtils, so a renamed
        // resource shows up only when this screen opens.
        setContentView(ResUtils.getResId(this, "hl_web_view", "layout"));
        final TextView title = (TextView) findViewById(ResUtils.getResId(this, "hl_webview_title", "id"));
        findViewById(ResUtils.getResId(this, "hl_webview_back", "id")).setOnClickListener(v -> onBackPressed());
        FrameLayout container = (FrameLayout) findViewById(ResUtils.getResId(this, "hl_webview_container", "id"));

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        container.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String url = getIntent().getStringExtra(EXTRA_URL);
        Logger.d("FuseWebActivity load " + url);
        // The WebView is already attached at this point, so an early finish still goes through the
        // teardown in onDestroy.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container and then destroyed. Clearing the field makes
        // a later onBackPressed fall through to the default behaviour.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
