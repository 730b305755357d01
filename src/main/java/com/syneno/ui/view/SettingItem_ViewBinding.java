/*
 * Wires a SettingItem's view fields to child views of a source view, then clears them on unbind.
 * The constructor looks up each child by resource id and checks it against the field's declared
 * type. unbind nulls the same ten fields and the stored target, so the binding can be undone only
 * once.
 */
package com.syneno.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kooky.R;

public class SettingItem_ViewBinding implements Unbinder {
  private SettingItem target;

  /**
   * Every lookup here is required: a missing id or mismatched view type raises an exception naming
   * the field, so the layout must contain all ten ids.
   */
  public SettingItem_ViewBinding(SettingItem target, View source) {
    this.target = target;

    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mSettingIv = Utils.findRequiredViewAsType(source, R.id.setting_iv, "field 'mSettingIv'", ImageView.class);
    target.mSettingIvRight = Utils.findRequiredViewAsType(source, R.id.setting_iv_right, "field 'mSettingIvRight'", ImageView.class);
    target.mSettingCheck = Utils.findRequiredViewAsType(source, R.id.setting_check, "field 'mSettingCheck'", SettingCheck.class);
    target.mSettingTitle = Utils.findRequiredViewAsType(source, R.id.setting_title, "field 'mSettingTitle'", TextView.class);
    target.mSettingDesc = Utils.findRequiredViewAsType(source, R.id.setting_desc, "field 'mSettingDesc'", TextView.class);
    target.tvNewFunction = Utils.findRequiredViewAsType(source, R.id.tvNewFunction, "field 'tvNewFunction'", TextView.class);
    target.mArrowRight = Utils.findRequiredViewAsType(source, R.id.arrow_right, "field 'mArrowRight'", ImageView.class);
    target.mRightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'mRightLayout'", RelativeLayout.class);
    // mRedDot is bound as a plain View, so no type check applies.
    target.mRedDot = Utils.findRequiredView(source, R.id.red_dot, "field 'mRedDot'");
  }

  @Override
  public void unbind() {
    SettingItem target = this.target;
    // A second call finds target already null and throws rather than silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the item's references to the bound views.
    target.mStatus = null;
    target.mSettingIv = null;
    target.mSettingIvRight = null;
    target.mSettingCheck = null;
    target.mSettingTitle = null;
    target.mSettingDesc = null;
    target.tvNewFunction = null;
    target.mArrowRight = null;
    target.mRightLayout = null;
    target.mRedDot = null;
  }
}
