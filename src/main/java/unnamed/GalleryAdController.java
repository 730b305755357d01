/*
 * Builds a gallery's list of native ad placeholder items from the slot list of AdSlotConfig "3".
 * Each slot starts one ad load through either a flow loader or a grid loader. buildItems clears
 * the list, installs an onAdLoaded listener on both loaders, then creates one NativeAdWrapper per
 * slot and starts its load. When a loader reports a key, attachAdToItem fills the first eligible
 * empty item from AdRequestCache. The source code 1 means flow and any other value means grid,
 * both in logEvent and in attachAdToItem. release destroys both loaders.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.absbase.utils.AdAvailability;
import com.syneno.app.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdController {

    private String location;
    private String flowAdUnitId;
    private String gridAdUnitId;
    private int slotCount;
    private List<NativeAdWrapper> galleryItems = new ArrayList<>();
    private AdPlacementLoader flowAdapter;
    private AdPlacementLoader gridAdapter;
    /**
     * Running request-id counters; each load uses the current value as a string, then increments
     * it.
     */
    private int flowImpressions = 0;
    private int gridImpressions = 0;
    private AdSlotConfig adManager;
    private List<AdSlotConfig.Slot> adItems;
    private int adIndex;

    public GalleryAdController(String location, String flowAdUnitId, String gridAdUnitId, int slotCount) {
        this.location = location;
        this.flowAdUnitId = flowAdUnitId;
        this.gridAdUnitId = gridAdUnitId;
        this.slotCount = slotCount;

        flowAdapter = AdPlacementLoader.create(location, flowAdUnitId, slotCount, "gallery_flow");
        flowAdapter.putExtra("where", location);

        // The grid placement id is location plus "_grid", the same id that loadGridAd gives its
        // AdUnitLoader.
        gridAdapter = AdPlacementLoader.create(this.location + "_grid", gridAdUnitId, slotCount, "gallery_grid_flow");
        gridAdapter.putExtra("where", location);

        // The slot list is read once here; buildItems reuses it on every call and skips it when it
        // is null.
        adManager = AdSlotConfig.get("3");
        adItems = adManager.getSlots();
    }

    /**
     * Routes to the grid loader unless type is 1; when a loader is null, the event is logged
     * statically under its flow name instead.
     */
    private void logEvent(int type, String event){
        if (type == 1){
            if (flowAdapter != null){
                flowAdapter.logEvent(event);
            } else {
                AdPlacementLoader.logFlowEvent("gallery_flow", event);
            }
        }else{
            if (gridAdapter != null){
                gridAdapter.logEvent(event);
            }else{
                AdPlacementLoader.logFlowEvent("gallery_grid_flow", event);
            }
        }
    }

    public static GalleryAdController create(String location, String flowAdUnitId,
                                              String gridAdUnitId, int slotCount){
        return new GalleryAdController(location, flowAdUnitId, gridAdUnitId, slotCount);
    }

    /**
     * Starts a flow load, so the first call sends request id "0", the next "1" and so on.
     */
    private void trackImpression(){
        flowAdapter.setRequestId(flowImpressions++ + "");
        flowAdapter.loadAd();
    }

    /**
     * Walks the items in order, skipping ones not ready for this source or already holding ad
     * data. The break means at most one item is handled per loaded key: it gets the cached ad and
     * a refresh, or a "no_has_ad" log. If no item qualifies, nothing is logged.
     */
    private void attachAdToItem(String key, int source) {

        for (NativeAdWrapper item : galleryItems) {
            if (source == 1 && !item.isAdSourceReady()) continue;
            if (source == 2 && !item.isReady()) continue;
            if (item.getAdData() != null) continue;

            if (!TextUtils.isEmpty(key) && AdRequestCache.getInstance().hasValidAd(key)) {
                Object baseAd = AdRequestCache.getInstance().getAd(key);
                if (baseAd != null) {
                    item.setAdData((BaseAd) baseAd);
                    item.setKey(key);
                    item.notifyRefresh();
                }else {
                    logEvent(source, "no_has_ad");
                }
            } else {
                logEvent(source, "no_has_ad");
            }
            break;
        }
    }

    /**
     * Does nothing when ads are disabled; otherwise configures a grid ad unit with the icon layout
     * and loads it through the grid loader under the next grid request id.
     */
    private void loadGridAd() {

        if (!AppSettings.INSTANCE.isAdsEnabled()) return;

        Context context = AppHelper.getContext();
        AdUnitLoader builder = new AdUnitLoader(gridAdUnitId);
        builder.setPlacementId(location + "_grid")
                .preloadBanner(context)
                .loadAd(context, 13, null)
                .excludeTypes(12);

        new NativeLayoutConfig()
                .setLayoutResId(com.kooky.R.layout.ad_gallery_icon_view)
                .applyTo(context, builder);

        gridAdapter.setRequestId(gridImpressions++ + "");
        gridAdapter.loadWith(builder);
    }

    public List<NativeAdWrapper> buildItems() {

        // The same list object is returned on every call, so a list obtained earlier is emptied
        // here too.
        if (galleryItems.size() > 0) {
            galleryItems.clear();
        }

        // Ads are disabled
        if (!AppSettings.INSTANCE.isAdsEnabled()) return galleryItems;

        // The listeners are set before any load starts, so every load of this call reports back to
        // attachAdToItem.
        flowAdapter.setListener(new AdPlacementLoader.Listener() {
            @Override
            public void onAdLoaded(String key) {
                super.onAdLoaded(key);
                GalleryAdController.this.attachAdToItem(key, 1);
            }
        });

        gridAdapter.setListener(new AdPlacementLoader.Listener() {
            @Override
            public void onAdLoaded(String key) {
                super.onAdLoaded(key);
                GalleryAdController.this.attachAdToItem(key, 2);
            }
        });

        if (adItems != null) {

            for (AdSlotConfig.Slot adSource : adItems) {

                NativeAdWrapper instance = new NativeAdWrapper();
                // Taken before the add, so the index equals the item's position: the third slot
                // gets index 2.
                instance.setAdIndex(galleryItems.size());
                instance.setAdSource(adSource);
                if (adSource.isFlow()){
                    trackImpression();
                }else {
                    loadGridAd();
                }
                galleryItems.add(instance);
            }
        }

        return galleryItems;
    }

    /**
     * Destroys both loaders and removes their listeners; a later buildItems call installs
     * listeners again on the same loaders.
     */
    public void release() {
        flowAdapter.destroy();
        flowAdapter.setListener(null);

        gridAdapter.destroy();
        gridAdapter.setListener(null);
    }

    /**
     * Only asks AdAvailability; it does not check the AppSettings ads switch that buildItems uses.
     */
    public boolean canShowAds() {
        return AdAvailability.isAvailable();
    }
}
