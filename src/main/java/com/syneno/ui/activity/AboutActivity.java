/*
 * About screen that shows the app version, applies the app font to its texts, tints the back
 * button, and opens external pages for ad information and the privacy policy. onCreate runs
 * initViews first, which sets the layout and binds views through ButterKnife, and then
 * showAppVersion, which needs the bound mAboutVersion. The Unbinder returned by bind is released
 * in onDestroy. isAdEnabled returns false, turning ads off for this screen.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.absbase.utils.DebugUtils;
import com.kooky.R;
import com.syneno.app.Base2Activity;
import com.syneno.function.FontSetting;
import com.syneno.utils.FontUtils;

import unnamed.AdConfigHolder;
import unnamed.AdManager;
import unnamed.FeatureGate;

public class AboutActivity extends Base2Activity {

    /**
     * Package-private so the generated binding class can assign these fields.
     */
    @BindView(R.id.top_back)
    ImageView mToolbarBack;
    @BindView(R.id.about_version)
    TextView mAboutVersion;
    private Unbinder unbinder;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        return intent;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        unbinder = ButterKnife.bind(this);
        FontUtils.applyFont(mAboutVersion);
        FontUtils.applyFont((TextView)findViewById(R.id.about_name));
        FontUtils.applyFont((TextView)findViewById(R.id.about_privacy));
        FontUtils.applyFont((TextView)findViewById(R.id.about_ad));
        FontUtils.applyFont((TextView)findViewById(R.id.tv_copyright));
        // The back icon is tinted with the shared default button colour.
        int defaultBtnColorFilter = getResources().getColor(R.color.default_btn_color_filter);
        mToolbarBack.setColorFilter(defaultBtnColorFilter);
        FontSetting.INSTANCE.registerActivity(getClass());
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void showAppVersion(Bundle savedInstanceState) {
        // Prefixes the version name with V, so a version name x is shown as Vx.
        final String version = String.format(
                "V%s", com.android.absbase.utils.AppUtils.getVersionName(this));
        mAboutVersion.setText(version);
    }


    @OnClick(R.id.about_ad)
    void onClickAd() {
        // The page always opens; the ad-info call runs only in debug mode or when FeatureGate is
        // enabled.
        com.android.absbase.utils.AppUtils.INSTANCE.openUrl(this, "https://m.facebook.com/ads/audience_network/", null, false);
        if (DebugUtils.isDebugMode()
                || FeatureGate.isEnabled()) {
            AdManager.onAdInfoOpened();
        }
    }

    @OnClick(R.id.top_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.about_privacy)
    void onClickPrivacy() {
        com.android.absbase.utils.AppUtils.INSTANCE.openUrl(this, AdConfigHolder.privacyPolicyUrl, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
        showAppVersion(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbinder stays null if the activity is destroyed before initViews binds the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
