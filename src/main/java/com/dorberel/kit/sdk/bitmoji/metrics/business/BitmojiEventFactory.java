/*
 * Builds the analytics ServerEvent values that the sticker picker reports, with one public method
 * per event kind. Each method fills a kit-specific event model and attaches a base event from
 * buildBaseEvent. It then places the model in the matching slot of a ServerEventData and wraps
 * that in a ServerEvent through wrapEventData. The base event combines the kit event base from
 * KitEventBaseFactory with the SessionManager's current session id when one exists, so events
 * built while no session is active carry no session id. No state is kept between calls; the
 * results depend on what the injected SessionManager and BitmojiUiHost report at the moment of
 * each call.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.bitmoji.ui.BitmojiUiHost;
import com.dorberel.kit.sdk.core.metrics.business.KitEventBaseFactory;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitCreateAvatarTap;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitEventBase;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitPermissionUpdate;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitPermissionUpdateStatus;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearch;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchBarConfiguration;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchTerm;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitShare;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSnapchatLinkSuccess;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSnapchatLinkTap;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerClose;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerMount;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerOpen;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerView;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitTagSelectorConfiguration;
import com.dorberel.kit.sdk.core.metrics.model.KitType;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.metrics.model.ServerEventData;

import java.util.Date;
import java.util.List;

/**
 * Factory class for creating {@link ServerEvent}s for Bitmoji Kit
 */
public class BitmojiEventFactory {
    /**
     * Supplies the kit-wide part of every base event and is called once for each event built.
     */
    private final KitEventBaseFactory baseFactory;
    /**
     * Read on every event for the current session id, and for close events for the session start
     * time; this class never changes the manager's state.
     */
    private final SessionManager sessionManager;
    /**
     * Queried only when an open event is built, so the recorded search bar and tag selector
     * settings are the ones in force at that moment.
     */
    private final BitmojiUiHost pickerConfig;

    /**
     * Package-private; instances are made through BitmojiEventFactory_Factory.
     */
    BitmojiEventFactory(KitEventBaseFactory baseFactory, SessionManager sessionManager, BitmojiUiHost pickerConfig) {
        this.baseFactory = baseFactory;
        this.sessionManager = sessionManager;
        this.pickerConfig = pickerConfig;
    }

    /**
     * Base event for every event kind except the sticker picker mount, which is the only kind
     * built without the session id.
     */
    private BitmojiKitEventBase createSessionBaseEvent() {
        return buildBaseEvent(true);
    }

    /**
     * Creates a fresh kit base part on each call, and adds the session id only when
     * includeSessionID is true and a session is active; otherwise the builder's session id is
     * never set.
     */
    private BitmojiKitEventBase buildBaseEvent(boolean includeSessionID) {
        BitmojiKitEventBase.Builder builder = new BitmojiKitEventBase.Builder()
                .kit_event_base(baseFactory.createKitEventBase(KitType.BITMOJI_KIT, "1.2.0"));
        String sessionId = sessionManager.getSessionId();
        // SessionManager.getSessionId returns null between endSession and the next startSession,
        // and this check keeps events built in that gap without a session id.
        if (includeSessionID && sessionId != null) {
            builder.sticker_picker_session_id(sessionManager.getSessionId());
        }
        return builder.build();
    }

    /**
     * Shared last step of every public method, so each ServerEvent carries exactly one populated
     * event-data slot.
     */
    private ServerEvent wrapEventData(ServerEventData eventData) {
        return new ServerEvent.Builder()
                .event_data(eventData)
                .build();
    }

    /**
     * Create new {@link BitmojiKitPermissionUpdate} event
     *
     * @param status of permission as enum
     * @return new {@link ServerEvent}
     */
    public ServerEvent createPermissionUpdateEvent(BitmojiKitPermissionUpdateStatus status) {
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_permission_update(
                                new BitmojiKitPermissionUpdate.Builder()
                                        .bitmoji_kit_event_base(createSessionBaseEvent())
                                        .status(status)
                                        .build())
                        .build());
    }

    /**
     * Create new {@link BitmojiKitSnapchatLinkTap} event
     *
     * @return a new {@link ServerEvent}
     */
    public ServerEvent createSnapchatLinkTapEvent() {
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_snapchat_link_tap(
                                new BitmojiKitSnapchatLinkTap.Builder()
                                        .bitmoji_kit_event_base(createSessionBaseEvent())
                                        .build())
                        .build());
    }

    /**
     * Create new {@link BitmojiKitSnapchatLinkSuccess} event
     *
     * @return a new {@link ServerEvent}
     */
    public ServerEvent createSnapchatLinkSuccessEvent() {
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_snapchat_link_success(
                                new BitmojiKitSnapchatLinkSuccess.Builder()
                                        .bitmoji_kit_event_base(createSessionBaseEvent())
                                        .build())
                        .build());
    }

    /**
     * Create new {@link BitmojiKitStickerPickerMount} event.
     *
     * @return a new {@link ServerEvent}
     */
    public ServerEvent createStickerPickerMountEvent() {
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_sticker_picker_mount(
                                new BitmojiKitStickerPickerMount.Builder()
                                        .bitmoji_kit_event_base(buildBaseEvent(false))
                                        .build())
                        .build());
    }

    /**
     * Create new {@link BitmojiKitStickerPickerClose} event.
     *
     * @param closeDateTime time at which the picker was closed
     * @return a new {@link ServerEvent}
     */
    public ServerEvent createStickerPickerCloseEvent(Date closeDateTime) {

        BitmojiKitStickerPickerClose.Builder eventBuilder = new BitmojiKitStickerPickerClose.Builder()
                .bitmoji_kit_event_base(createSessionBaseEvent());

        // Null when no session is active, and then the duration field is left out entirely. When
        // startSession resumed a recently ended session, this is that earlier session's start, so
        // the duration spans both.
        Date openDateTime = sessionManager.getSessionStartTime();
        if (openDateTime != null) {
            // Duration in milliseconds from session start to closeDateTime; for example, a start
            // at 10,000 ms and a close at 25,000 ms gives 15,000. closeDateTime must be non-null
            // whenever a session is active.
            eventBuilder.sticker_picker_session_duration_millis(
                    closeDateTime.getTime() - openDateTime.getTime());
        }

        return wrapEventData(
                new ServerEventData.Builder().bitmoji_kit_sticker_picker_close(eventBuilder.build()).build());
    }

    /**
     * Create a new {@link BitmojiKitCreateAvatarTap} event.
     *
     * @return a new {@link ServerEvent}
     */
    public ServerEvent createAvatarTapEvent() {
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_create_avatar_tap(
                                new BitmojiKitCreateAvatarTap.Builder()
                                        .bitmoji_kit_event_base(createSessionBaseEvent())
                                        .build())
                        .build());
    }

    /**
     * Create a new {@link BitmojiKitStickerPickerOpen} event.
     *
     * @param view the {@link BitmojiKitStickerPickerView} for the action
     * @return a new {@link ServerEvent}.
     */
    public ServerEvent createStickerPickerOpenEvent(BitmojiKitStickerPickerView view) {
        // The view comes from the caller, while the two configuration fields are mapped from the
        // current BitmojiUiHost booleans: true gives the VISIBLE constant and false gives the
        // HIDDEN one.
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_sticker_picker_open(
                                new BitmojiKitStickerPickerOpen.Builder()
                                        .bitmoji_kit_event_base(createSessionBaseEvent())
                                        .sticker_picker_view(view)
                                        .search_bar_configuration(pickerConfig.isSearchBarVisible() ? BitmojiKitSearchBarConfiguration.SEARCH_BAR_VISIBLE : BitmojiKitSearchBarConfiguration.SEARCH_BAR_HIDDEN)
                                        .tag_selector_configuration(pickerConfig.isTagSelectorVisible() ? BitmojiKitTagSelectorConfiguration.TAG_SELECTOR_VISIBLE : BitmojiKitTagSelectorConfiguration.TAG_SELECTOR_HIDDEN)
                                        .build())
                        .build());
    }

    /**
     * Create a new {@link BitmojiKitShare} event.
     *
     * @param source StickerPickerSource of share
     * @return a new {@link ServerEvent}.
     */
    public ServerEvent createShareEvent(String stickerId, StickerPickerSource source) {
        // source must be non-null because its share category is read unconditionally. Every source
        // defines one: POPULAR maps to POPULAR and every other source maps to SEARCH.
        BitmojiKitShare.Builder builder = new BitmojiKitShare.Builder()
                .bitmoji_kit_event_base(createSessionBaseEvent())
                .sticker_id(stickerId)
                .share_category(source.getShareCategory());
        // POPULAR is the only source without a search category, so its share events carry no
        // search_category; TEXT, for instance, adds BitmojiKitSearchCategory.TEXT.
        if( source.hasSearchCategory() ) {
            builder.search_category(source.getSearchCategory());
        }

        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_share(builder.build())
                        .build());
    }

    /**
     * Create a new {@link BitmojiKitSearch} event.
     *
     * @return a new {@link ServerEvent}.
     */
    public ServerEvent createSearchEvent(List<BitmojiKitSearchTerm> searchTerms) {
        // The list goes to the builder as given; StickerShareMetrics passes the list it has just
        // drained from SearchTermTracker, so the tracker no longer holds that list.
        return wrapEventData(
                new ServerEventData.Builder()
                        .bitmoji_kit_search(
                                new BitmojiKitSearch.Builder()
                                        .bitmoji_kit_event_base(createSessionBaseEvent())
                                        .search_terms(searchTerms)
                                        .build())
                        .build());
    }
}
