/*
 * A FrameLayout that hosts an ad's web view and forwards most calls to the controller taken from
 * that web view, while layout, visibility and ad-state resets go to a layout controller. It keeps
 * the arguments of the last loadHtmlData call so reload can replay that load. initialize pushes
 * the stored scrolling flag to the controller before initializing it, so setScrollingEnabled may
 * be called first. Touch interception follows a flag that starts blocked.
 */
package com.amazon.device.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
class AdContainer extends FrameLayout implements AdViewable {

    /**
     * Builds containers through the public constructor, so each gets a new ViewFactory and a
     * default layout controller.
     */
    static class AdContainerFactory {
        public AdContainer createAdContainer(Context context, AdProperties adProperties) {
            return new AdContainer(context, adProperties);
        }
    }

    // Controller of the current web view
    private AdWebViewController bridge;
    /**
     * Arguments of the most recent loadHtmlData call, held so reload can repeat it; they stay null
     * or false until the first load.
     */
    private String htmlData;
    private String baseUrl;
    private boolean jsEnabled;

    /**
     * Remembered so initialize can apply it to the controller again.
     */
    private boolean scrollingEnabled = false;
    private LoadListener loadListener;
    /**
     * Starts true, and while true onInterceptTouchEvent returns false, so touches pass to child
     * views.
     */
    private boolean touchBlocked = true;

    /**
     * Delegate to which layouts are forwarded
     */
    private final AdLayoutController presenter;

    public AdContainer(final Context context, final AdProperties adProperties) {
        this(context, adProperties, new ViewFactory(), null);
    }

    /**
     * Creates the web view through the factory and keeps only its controller; a null presenter
     * yields a default AdLayoutController bound to this container.
     */
    AdContainer(final Context context, final AdProperties adProperties,
            final ViewFactory viewFactory, final AdLayoutController presenter) {
        super(context);
        bridge = viewFactory.createAdWebView(this).getController();
        setContentDescription("adContainerObject");

        if (presenter == null) {
            this.presenter = new AdLayoutController(this, adProperties);
        } else {
            this.presenter = presenter;
        }
    }

    public void setScrollingEnabled(final boolean isEnabled) {
        // The flag is stored even without a controller so initialize can apply it later.
        scrollingEnabled = isEnabled;
        if (bridge != null) {
            bridge.setScrollingEnabled(isEnabled);
        }
    }

    public void initialize() throws IllegalStateException {
        // Must run before initialize so a value set earlier takes effect.
        bridge.setScrollingEnabled(scrollingEnabled);
        bridge.initialize();
    }

    public void executeJavascript(final String javascript, final boolean executeImmediately) {
        // Script runs by loading a javascript: URL, e.g. "f()" becomes "javascript:f()".
        bridge.loadUrl("javascript:" + javascript, executeImmediately, null);
    }

    public boolean isReady() {
        return bridge.isReady();
    }

    public boolean containsView(final View view) {
        return bridge.containsView(view);
    }

    public void updateLayout(final int width, final int height, final int xOffset) {
        bridge.updateLayout(width, height, xOffset);
    }

    public void pauseLoading() {
        bridge.pauseLoading();
    }

    public void attachKeyListener(final OnKeyListener inputKeyListener) {
        bridge.attachKeyListener(inputKeyListener);
    }

    public void setPadding(final int[] padding) {
        bridge.setPadding(padding);
    }

    public void attachClient(final ViewClient container) {
        bridge.attachClient(container);
    }

    public boolean isLoaded() {
        return bridge.isLoaded();
    }

    public void loadHtmlData(final String htmlData, final String baseUrl,
            final boolean isCloseEnabled, final LoadListener loadListener) {
        this.htmlData = htmlData;
        this.baseUrl = baseUrl;
        // The close flag is stored as jsEnabled and replayed as isCloseEnabled by reload.
        this.jsEnabled = isCloseEnabled;
        this.loadListener = loadListener;
        // Content is always loaded as text/html in UTF-8.
        bridge.loadHtmlData(htmlData, baseUrl, "text/html", "UTF-8", null, isCloseEnabled,
                loadListener);
    }

    public void setTouchBlocked(final boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    public void resetAdState() {
        presenter.resetAdState();
    }

    /**
     * Destroy the contained WebView
     */
    @Override
    public void destroy() {
        bridge.destroy();
    }

    /**
     * Attempts to reload the content of the last loaded html content
     */
    public void reload() {
        // Before any load this passes nulls and false.
        loadHtmlData(htmlData, baseUrl, jsEnabled, loadListener);
    }

    public void layoutAd(final boolean shouldResize, final RelativePosition position) {
        presenter.layoutAd(shouldResize, position);
    }

    public void setVerticalOffset(final int offset) {
        bridge.setVerticalOffset(offset);
    }

    // WebView delegated methods

    /**
     * Adds the javascript interface
     *
     * @param delegate
     *            the object to expose to javascript
     * @param isPrivate
     *            whether or not it is private
     */
    public void addJavascriptInterface(final Object delegate, final boolean isPrivate,
            final String javascriptString) {
        bridge.addJavascriptInterface(delegate, isPrivate, javascriptString);
    }

    public void resumeLoading() {
        bridge.resumeLoading();
    }

    public int getContentHeight() {
        return bridge.getContentHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning true makes this container take the gesture from its children, so child views
        // get touches only while touchBlocked is true.
        return !touchBlocked;
    }

    public int getContentWidth() {
        return bridge.getContentWidth();
    }

    public WebView getWebView() {
        return bridge.getWebView();
    }

    public void setAdVisible(final boolean isAdVisible) {
        presenter.setAdVisible(isAdVisible);
    }

}
