/*
 * Holds one native ad for a list. Its key links it to an entry in the shared AdRequestCache, which
 * supplies the ad, answers validity checks and frees the entry on release, while a slot source
 * reports readiness. createView builds an ad container from an intent carrying the key, ad, a
 * placeholder icon, visibility and index, then restyles its label and call-to-action text. It also
 * keeps the root view so that detachView can later take it out of its parent. release frees the
 * cached entry and tells the listener to refresh.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.absbase.ui.view.AdContainer;
import com.android.absbase.ui.view.BaseAdView;
import com.syneno.utils.FontUtils;

public class NativeAdWrapper implements AdWrapper<BaseAd> {
    private int adIndex;
    private boolean visible;
    private AdSlotConfig.Slot adSource;
    private String key;
    private BaseAd ad;
    private boolean shown;

    public interface Listener {
        void onAdRefresh();
    }

    private Listener listener;
    private int width = 0, height = 0;
    private int elevation = 0;
    private int padding = 0;

    public NativeAdWrapper() {
        adIndex = 0;
        visible = false;
        key = null;
        shown = false;
    }

    public NativeAdWrapper(String key) {
        adIndex = 0;
        visible = false;
        this.key = key;
        shown = false;
        // The ad for this key is loaded from the shared cache at once, and the cast throws
        // ClassCastException if the cached object is not a BaseAd.
        ad = (BaseAd) AdRequestCache.getInstance().getAd(key);
    }

    public BaseAd getAdData() {
        return ad;
    }

    /**
     * Neither constructor sets adSource, so setAdSource must be called before this.
     */
    public boolean isReady() {
        return adSource.isReady();
    }

    public boolean isShown() {
        return shown;
    }

    public void setAdSource(AdSlotConfig.Slot source) {
        adSource = source;
    }

    public void notifyRefresh() {
        if (listener != null) {
            listener.onAdRefresh();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public void setAdData(BaseAd v) {
        ad = v;
    }

    /**
     * Validity is asked of the cache by key on each call, not judged from the ad held here, so it
     * can disagree with an ad set through setAdData.
     */
    public boolean isValid() {
        return AdRequestCache.getInstance().hasValidAd(key);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * The cache entry for the current key is freed first, then the listener, if any, is told so
     * its list can refresh.
     */
    public void release() {
        AdRequestCache.getInstance().release(key);
        notifyRefresh();
    }

    public void setKey(String s) {
        key = s;
    }

    public void setShown(boolean v) {
        shown = v;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setAdIndex(int v) {
        adIndex = v;
    }

    /**
     * Where the gallery grid puts this ad: inline in the first section, at its ad index.
     */
    public AdPlacement.Position getPosition() {
        return new AdPlacement.Position(0, adIndex);
    }

    public boolean isInline() {
        return true;
    }

    public boolean isStandalone() {
        return false;
    }

    public String getKey() {
        return key;
    }

    private View containerView;
    private BaseAdView baseAdView;

    public View createView(int type) {
        final AdContainer adContainer = AdContainer.create(type, null);
        // All extras are added to the intent before handleIntent receives it.
        final Intent bundle = AdIntents.createIntent(key, ad);
        bundle.putExtra("key_12", com.kooky.R.drawable.album_icon_default);
        bundle.putExtra("key_7", visible);
        bundle.putExtra("key_5", adIndex);
        adContainer.handleIntent(bundle);
        // containerView is kept so that detachView can find it later, and every createView call
        // replaces both it and baseAdView.
        containerView = adContainer.removeFromParent();
        baseAdView = adContainer.getAdView();
        // The app font is applied only when the ad view and those views exist, and a
        // call-to-action view that is not a TextView is left as it is.
        if (baseAdView != null) {
            TextView textView;
            textView = baseAdView.getAdViewInterface().getLabelView();
            if (textView != null) {
                FontUtils.applyFontStyle(textView);
            }
            final View view = baseAdView.getAdViewInterface().getCallToActionView();
            if (view instanceof TextView) {
                textView = (TextView) view;
                FontUtils.applyFontStyle(textView);
            }
        }
        return containerView;
    }

    /**
     * Returns null if createView has not run. Otherwise the view is removed from any ViewGroup
     * parent so it can be added elsewhere, and then returned.
     */
    public View detachView() {
        if (containerView == null)
            return null;
        final ViewParent parent = containerView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(containerView);
        }
        return  containerView;
    }

    /**
     * This asks the slot whether it is available, not whether it is ready, so it can differ from
     * isReady.
     */
    public boolean isAdSourceReady() {
        return adSource.isAvailable();
    }

    public AdSlotConfig.Slot getAdSource() {
        return adSource;
    }
}
