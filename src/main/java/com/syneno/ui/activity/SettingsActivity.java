/*
 * Shows the settings screen, a set of items that each log an analytics click event and then open
 * another screen. onCreate inflates the layout, binds the views through ButterKnife and then
 * configures them, so the @BindView fields are usable only between onCreate and onDestroy, when
 * the Unbinder clears them. onResume refreshes what depends on outside state each time the screen
 * returns: the notification item, its one-time red dot and the profile item. Item visibility is
 * read from Billing, NotificationScheduler and AccountManager at setup or resume rather than
 * stored.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.absbase.utils.DeviceUtils;
import com.android.account.AccountManager;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionManager;
import com.kooky.R;
import com.syneno.app.AppSettings;
import com.syneno.app.Base2Activity;
import com.syneno.function.FontSetting;
import com.syneno.function.billing.Billing;
import com.syneno.ui.view.SettingItem;
import com.syneno.utils.AccountLauncher;
import com.syneno.utils.NotchHelper;
import com.syneno.utils.NotificationScheduler;

import unnamed.Analytics;
import unnamed.AppHelper;
import unnamed.SharedPrefsManager;

public class SettingsActivity extends Base2Activity {

    public static final String CLASS_NAME = SettingsActivity.class.getName();

    @BindView(R.id.setting_back)
    ImageView mToolbarBack;

    @BindView(R.id.setting_notification)
    SettingItem settingNotification;
    @BindView(R.id.setting_feedback)
    SettingItem mSettingFeedback;
    @BindView(R.id.setting_about)
    SettingItem mSettingAbout;
    @BindView(R.id.setting_secret_vault)
    SettingItem mSettingItemSecretVault;
    @BindView(R.id.setting_premium)
    SettingItem mSettingPremium;
    @BindView(R.id.setting_my_profile)
    SettingItem mSettingProfile;
    @BindView(R.id.setting_help_center)
    SettingItem settingHelpCenter;
    ViewGroup settingTitle;

    private PermissionHelper permissionHelper = PermissionManager.instance.getHelper();

    /**
     * Null until onCreate binds the views; onDestroy checks it before unbinding.
     */
    private Unbinder unbinder;

    /**
     * Must run after binding because it dereferences the bound fields; the premium item is shown
     * only while Billing reports the splash as enabled.
     */
    private void setupViews() {
        int normalColor = getResources().getColor(R.color.default_btn_color_filter);
        mToolbarBack.setColorFilter(normalColor);

        if (Billing.INSTANCE.isSplashEnabled()) {
            mSettingPremium.setVisibility(View.VISIBLE);
        } else {
            mSettingPremium.setVisibility(View.GONE);
        }

        settingTitle = findViewById(R.id.setting_title);
        // Posting defers the resize until the view's queued work runs, then replaces its layout
        // params with full width and a fixed height of 180dp converted to pixels for the device
        // density.
        settingTitle.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPxInt(180.0F));
                settingTitle.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity Context such as the application
     * context; without it, startActivity from such a context throws.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchHelper.INSTANCE.setTranslucentBars(getWindow());
        setContentView(R.layout.activity_settings);
        // Binding must follow setContentView, because each required view is looked up in the
        // inflated layout and a missing one throws.
        unbinder = ButterKnife.bind(this);
        setupViews();

        FontSetting.INSTANCE.registerActivity(this.getClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before bind assigned the Unbinder; unbind itself throws
        // if called a second time.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateState();
        // Checked on every resume because the user can change notification permission elsewhere
        // and come back; the item is visible only while notifications are off.
        if (NotificationScheduler.INSTANCE.areNotificationsEnabled(this)) {
            settingNotification.setVisibility(View.GONE);
        } else {
            settingNotification.setVisibility(View.VISIBLE);
        }
        // The red dot is shown until the settings screen has been opened once.
        if (SharedPrefsManager.instance.getBoolean("showRedDotijsdfj", true)) {
            settingNotification.setShowRedDot(true);
        }
        // Written on every resume, so from the second resume on the flag reads false and the dot
        // is not set again; nothing in this class sets it back to false.
        SharedPrefsManager.instance.saveBoolean("showRedDotijsdfj", false);

        // The profile item is only ever hidden here and never made visible again, so the layout's
        // default visibility applies when an account is available.
        if (!AccountManager.INSTANCE.isAvailable()) {
            mSettingProfile.setVisibility(View.GONE);
        }

    }

    private void updateState() {

    }

    /**
     * Each click handler logs an event named after its item, with the pair "click" and "1", before
     * navigating.
     */
    @OnClick(R.id.setting_notification)
    public void onSettingNotificationClicked() {
        Analytics.INSTANCE.logEvent("setting_notification_click", "click", "1");
        NotificationActivity.Companion.start(this);
    }

    @OnClick(R.id.setting_help_center)
    public void onSettingHelpCenterClicked() {
        Analytics.INSTANCE.logEvent("setting_help_center_click", "click", "1");
        HelpCenterActivity.Companion.launch(this);
        AppSettings.INSTANCE.setHelpCenterVisited(true);
    }

    @OnClick(R.id.setting_feedback)
    void onSettingFeedbackClicked() {
        Analytics.INSTANCE.logEvent("setting_feedback_click", "click", "1");
        FeedbackActivity.start(this);
    }

    @OnClick(R.id.setting_about)
    void onSettingAboutClicked() {
        Analytics.INSTANCE.logEvent("setting_about_click", "click", "1");
        startActivity(AboutActivity.createIntent(this));
    }

    @OnClick(R.id.setting_my_profile)
    public void onSettingProfileClicked() {
        Analytics.INSTANCE.logEvent("setting_my_profile_click", "click", "1");
        ProFileActivity.start(this);
    }

    @OnClick(R.id.setting_secret_vault)
    public void onSettingSecretVaultClicked() {
        Analytics.INSTANCE.logEvent("setting_secret_vault_click", "click", "1");
        // Without an available account the user is sent to login instead, and the vault screen is
        // not opened in this call.
        if (!AccountManager.INSTANCE.isAvailable()) {
            AccountLauncher.INSTANCE.launchAccountLoginWithFlag(this, true);
            return;
        }
        SecretVaultSettingActivity.Companion.start(AppHelper.getContext());
    }

    @OnClick(R.id.setting_premium)
    public void onSettingPremiumClicked() {
        Analytics.INSTANCE.logEvent("setting_premium_click", "click", "1");
        Billing.launchBillingWithFlag(this, "setting", true);
    }

    @OnClick(R.id.setting_back)
    void onToolbarClick() {
        finish();
    }
}
