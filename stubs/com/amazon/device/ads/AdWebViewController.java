// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** Drives an ad's web view: loads its markup and scripts and lays it out. */
class AdWebViewController {
    private final AdWebView webView;
    private boolean initialized;
    private boolean loaded;
    private int verticalOffset;

    AdWebViewController(AdWebView webView) {
        this.webView = webView;
    }

    void setScrollingEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    void initialize() {
        webView.getSettings().setJavaScriptEnabled(true);
        initialized = true;
    }

    void loadUrl(String url, boolean executeImmediately, LoadListener listener) {
        webView.loadUrl(url);
    }

    boolean isReady() {
        return initialized;
    }

    boolean containsView(View view) {
        return view == webView;
    }

    void updateLayout(int width, int height, int xOffset) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        webView.setLayoutParams(params);
        webView.setTranslationX(xOffset);
    }

    void pauseLoading() {
        webView.onPause();
    }

    void resumeLoading() {
        webView.onResume();
    }

    void attachKeyListener(View.OnKeyListener listener) {
        webView.setOnKeyListener(listener);
    }

    void setPadding(int[] padding) {
        webView.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    void attachClient(ViewClient client) {
    }

    boolean isLoaded() {
        return loaded;
    }

    void loadHtmlData(String html, String baseUrl, String mimeType, String encoding, String historyUrl,
            boolean closeEnabled, LoadListener listener) {
        webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
        loaded = true;
    }

    void destroy() {
        webView.destroy();
        loaded = false;
    }

    void setVerticalOffset(int offset) {
        verticalOffset = offset;
        webView.setTranslationY(offset);
    }

    @android.annotation.SuppressLint("JavascriptInterface")
    void addJavascriptInterface(Object delegate, boolean isPrivate, String name) {
        webView.addJavascriptInterface(delegate, name);
    }

    int getContentHeight() {
        return webView.getContentHeight();
    }

    int getContentWidth() {
        return webView.getWidth();
    }

    WebView getWebView() {
        return webView;
    }
}
