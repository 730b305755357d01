/*
 * Supplies UI-scoped pieces for the sticker fragment from the host, fragment, listeners and root
 * view given to its constructor. Views are found as ViewStubs under rootView and wrapped in
 * holders, pill styling is read from the host's theme, and the fragment itself is handed out as
 * the visibility and index-completion listener. Each create method builds a new object per call,
 * while the getters return the stored references unchanged.
 */
package com.dorberel.kit.sdk.bitmoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;

import com.dorberel.kit.sdk.bitmoji.metrics.business.BitmojiEventFactory;
import com.dorberel.kit.sdk.bitmoji.metrics.business.SearchTermTracker;
import com.dorberel.kit.sdk.bitmoji.metrics.business.StickerShareMetrics;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.models.HSVColor;
import com.dorberel.kit.sdk.bitmoji.models.TagTileFactory;
import com.dorberel.kit.sdk.bitmoji.search.StickerIndexingTask;
import com.dorberel.kit.sdk.bitmoji.ui.BitmojiFragment;
import com.dorberel.kit.sdk.bitmoji.ui.BitmojiUiHost;
import com.dorberel.kit.sdk.bitmoji.ui.util.VisibilityPoller;
import com.dorberel.kit.sdk.bitmoji.ui.view.ViewStubHolder;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;

import java.util.ArrayList;
import java.util.List;

public class BitmojiFragmentModule {

  private final BitmojiUiHost host;

  private final BitmojiFragment fragment;

  private final OnBitmojiSelectedListener listener;

  private final OnBitmojiSearchFocusChangeListener focusListener;

  private final View rootView;

  public BitmojiFragmentModule(
      BitmojiUiHost host,
      BitmojiFragment fragment,
      OnBitmojiSelectedListener listener,
      OnBitmojiSearchFocusChangeListener focusListener,
      View rootView
  ) {
    this.host = host;
    this.fragment = fragment;
    this.listener = listener;
    this.focusListener = focusListener;
    this.rootView = rootView;
  }

  /**
   * Reads two attributes from the host theme: whether pill colours are randomized (default true)
   * and an optional int-array resource of colours.
   */
  TagTileFactory createTagTileFactory(Context context) {
    List<HSVColor> colors = TagTileFactory.DEFAULT_COLORS;
    boolean shouldRandomize = true;
    TypedArray attrs = context.obtainStyledAttributes(
        host.getThemeResId(), new int[]{
            R.attr.snapKitBitmojiSearchPillColorShouldRandomize,
            R.attr.snapKitBitmojiSearchPillColors});
    try {
      // Indices 0 and 1 follow the order of the attribute array passed to obtainStyledAttributes.
      shouldRandomize = attrs.getBoolean(0, true);
      int colorArrayId = attrs.getResourceId(1, 0);
      // A resource id of 0 means the theme names no colour array, and an empty array also keeps
      // the defaults; a three-colour array, for example, yields a list of three HSVColor values.
      if (colorArrayId != 0) {
        int[] customColors = context.getResources().getIntArray(colorArrayId);
        if (customColors.length > 0) {
          colors = new ArrayList<>(customColors.length);
          for (int color : customColors) {
            colors.add(HSVColor.fromColorInt(color));
          }
        }
      }
    } finally {
      // Recycling in finally releases the TypedArray even when a resource lookup throws.
      attrs.recycle();
    }
    // The second argument is true only when no custom colours were loaded, tested by identity
    // against DEFAULT_COLORS.
    return new TagTileFactory(colors, colors == TagTileFactory.DEFAULT_COLORS, shouldRandomize);
  }

  ViewStubHolder createLoginView() {
    ViewStub stub = rootView.findViewById(R.id.snap_kit_bitmoji_login_view_stub);
    return new ViewStubHolder<>(stub);
  }

  ViewStubHolder createErrorView() {
    ViewStub stub = rootView.findViewById(R.id.snap_kit_bitmoji_error_view_stub);
    return new ViewStubHolder<>(stub);
  }

  ViewStubHolder createAvatarView() {
    ViewStub stub = rootView.findViewById(R.id.snap_kit_bitmoji_create_avatar_view_stub);
    return new ViewStubHolder<>(stub);
  }

  ViewStubHolder createResultsView() {
    ViewStub stub = rootView.findViewById(R.id.snap_kit_bitmoji_results_stub);
    return new ViewStubHolder<>(stub);
  }

  OnBitmojiSearchFocusChangeListener getSearchFocusListener() {
    return focusListener;
  }

  /**
   * The selection listener given to the module's constructor is passed in along with the injected
   * dependencies.
   */
  StickerShareMetrics createBusinessMetrics(MetricQueue<ServerEvent> queue,
      BitmojiEventFactory bitmojiEventFactory, SearchTermTracker helper, BitmojiOpMetricsManager opManager) {
    return new StickerShareMetrics(queue,
        bitmojiEventFactory,
        helper, opManager,
        listener);
  }

  ViewStubHolder createNoPermissionView() {
    ViewStub viewStub = rootView.findViewById(R.id.snap_kit_bitmoji_no_permission_view_stub);
    return new ViewStubHolder<>(viewStub);
  }

  BitmojiUiHost getHost() {
    return this.host;
  }

  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread creates the
   * handler.
   */
  Handler createHandler() {
    return new Handler(Looper.getMainLooper());
  }

  /**
   * The fragment serves as this listener and also as the index-complete listener below.
   */
  VisibilityPoller.OnVisibilityChangeListener getVisibilityListener() {
    return fragment;
  }

  ViewStubHolder createStickerPickerView() {
    ViewStub viewStub = rootView.findViewById(R.id.snap_kit_bitmoji_sticker_picker_stub);
    return new ViewStubHolder<>(viewStub);
  }

  StickerIndexingTask.OnIndexCompleteListener getIndexCompleteListener() {
    return fragment;
  }
}
