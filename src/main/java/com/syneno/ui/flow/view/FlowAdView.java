package com.syneno.ui.flow.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kooky.R;

import unnamed.AppHelper;
import unnamed.NativeAdWrapper;

/**
 * A native ad placed in a list or below a result: a title row ("Ad" prefix and a title) above the
 * ad's own view, which the ad wrapper creates with the chosen ad layout.
 */
public class FlowAdView extends LinearLayout {

    private final LinearLayout titleLayout;
    private final TextView titlePrefix;
    private final TextView titleName;
    private final FrameLayout adContainer;
    private int adLayoutId;

    /**
     * A null context means the application context.
     */
    public static FlowAdView create(Context context) {
        return new FlowAdView(context != null ? context : AppHelper.INSTANCE.getContext());
    }

    public FlowAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        titlePrefix = new TextView(context);
        titlePrefix.setText(R.string.ad_prefix);
        titleName = new TextView(context);
        titleName.setText(R.string.ad_sponsored);
        titleName.setPadding(12, 0, 0, 0);
        titleLayout.addView(titlePrefix);
        titleLayout.addView(titleName);
        addView(titleLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adContainer = new FrameLayout(context);
        addView(adContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A negative value keeps that margin as it is.
     */
    public void setAdMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) adContainer.getLayoutParams();
        params.setMargins(left >= 0 ? left : params.leftMargin, top >= 0 ? top : params.topMargin,
                right >= 0 ? right : params.rightMargin, bottom >= 0 ? bottom : params.bottomMargin);
        adContainer.setLayoutParams(params);
    }

    public ViewGroup.LayoutParams getTitleLayoutParams() {
        return titleLayout.getLayoutParams();
    }

    public TextView getTitleName() {
        return titleName;
    }

    public void setTitlePrefixVisibility(int visibility) {
        titlePrefix.setVisibility(visibility);
    }

    public void setTitleLayoutVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }

    public void setAdLayoutId(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    /**
     * Shows the wrapper's ad view, made with the ad layout set before.
     */
    public void bindAd(NativeAdWrapper adWrapper) {
        adContainer.removeAllViews();
        View adView = adWrapper.createView(adLayoutId);
        if (adView != null) {
            adContainer.addView(adView);
        }
    }

    public void setAdWrapper(NativeAdWrapper adWrapper) {
        bindAd(adWrapper);
    }
}
