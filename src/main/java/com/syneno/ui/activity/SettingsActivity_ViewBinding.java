/*
 * Connects SettingsActivity's view fields and click handlers to the inflated layout, and
 * disconnects them again. ButterKnife.bind(activity) finds this class by the target's class name,
 * builds it with the activity and its root view, and returns it as the Unbinder the activity
 * keeps. The constructor fills eight fields and attaches eight debouncing click listeners; unbind
 * nulls those fields and detaches the listeners from the views it saved for that purpose.
 */
package com.syneno.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kooky.R;
import com.syneno.ui.view.SettingItem;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value marks the bindings as already released.
   */
  private SettingsActivity target;

  /**
   * Each saved view lets unbind remove its listener even after the matching activity field has
   * been nulled.
   */
  private View backView;

  private View feedbackView;

  private View aboutView;

  private View secretVaultView;

  private View premiumView;

  private View profileView;

  private View helpCenterView;

  private View notificationView;

  /**
   * For each id, findRequiredView throws if the layout lacks the view and castView throws if its
   * type differs from the field's, so a layout change that drops or retypes an item fails here
   * during onCreate rather than later at a click.
   */
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setting_back, "field 'mToolbarBack' and method 'onToolbarClick'");
    target.mToolbarBack = Utils.castView(view, R.id.setting_back, "field 'mToolbarBack'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener drops further clicks on any bound view until the current one has
    // been dispatched, so a double tap on back does not call finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_feedback, "field 'mSettingFeedback' and method 'onSettingFeedbackClicked'");
    target.mSettingFeedback = Utils.castView(view, R.id.setting_feedback, "field 'mSettingFeedback'", SettingItem.class);
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingFeedbackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_about, "field 'mSettingAbout' and method 'onSettingAboutClicked'");
    target.mSettingAbout = Utils.castView(view, R.id.setting_about, "field 'mSettingAbout'", SettingItem.class);
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingAboutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_secret_vault, "field 'mSettingItemSecretVault' and method 'onSettingSecretVaultClicked'");
    target.mSettingItemSecretVault = Utils.castView(view, R.id.setting_secret_vault, "field 'mSettingItemSecretVault'", SettingItem.class);
    secretVaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingSecretVaultClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_premium, "field 'mSettingPremium' and method 'onSettingPremiumClicked'");
    target.mSettingPremium = Utils.castView(view, R.id.setting_premium, "field 'mSettingPremium'", SettingItem.class);
    premiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingPremiumClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_my_profile, "field 'mSettingProfile' and method 'onSettingProfileClicked'");
    target.mSettingProfile = Utils.castView(view, R.id.setting_my_profile, "field 'mSettingProfile'", SettingItem.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingProfileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_help_center, "field 'settingHelpCenter' and method 'onSettingHelpCenterClicked'");
    target.settingHelpCenter = Utils.castView(view, R.id.setting_help_center, "field 'settingHelpCenter'", SettingItem.class);
    helpCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingHelpCenterClicked();
      }
    });
    // Each id is looked up independently, so the order of these bindings does not change the
    // result.
    view = Utils.findRequiredView(source, R.id.setting_notification, "field 'settingNotification' and method 'onSettingNotificationClicked'");
    target.settingNotification = Utils.castView(view, R.id.setting_notification, "field 'settingNotification'", SettingItem.class);
    notificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingNotificationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing; SettingsActivity calls it
    // once, from onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the rest means that if a later step throws, this binding is still
    // marked as cleared.
    this.target = null;

    // Dropping the field references lets the views be collected with the layout; touching these
    // fields after onDestroy would throw NullPointerException.
    target.mToolbarBack = null;
    target.mSettingFeedback = null;
    target.mSettingAbout = null;
    target.mSettingItemSecretVault = null;
    target.mSettingPremium = null;
    target.mSettingProfile = null;
    target.settingHelpCenter = null;
    target.settingNotification = null;

    // Removing the listeners releases the anonymous classes, which hold the activity through the
    // captured target parameter.
    backView.setOnClickListener(null);
    backView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    secretVaultView.setOnClickListener(null);
    secretVaultView = null;
    premiumView.setOnClickListener(null);
    premiumView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    helpCenterView.setOnClickListener(null);
    helpCenterView = null;
    notificationView.setOnClickListener(null);
    notificationView = null;
  }
}
