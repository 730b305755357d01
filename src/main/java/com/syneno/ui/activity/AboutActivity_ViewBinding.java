/*
 * Binds AboutActivity's views: the constructor looks up the back, version, ad and privacy views in
 * the source view, fills the two fields, and attaches debounced click listeners that call the
 * activity's handlers. unbind clears the fields and listeners so the activity and views can be
 * released, and may run only once.
 */
package com.syneno.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kooky.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View topBackView;

  private View adView;

  private View privacyView;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.top_back, "field 'mToolbarBack' and method 'onClickBack'");
    target.mToolbarBack = Utils.castView(view, R.id.top_back, "field 'mToolbarBack'", ImageView.class);
    topBackView = view;
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.mAboutVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'mAboutVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_ad, "method 'onClickAd'");
    adView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAd();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_privacy, "method 'onClickPrivacy'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarBack = null;
    target.mAboutVersion = null;

    // Removing the listeners stops the views from keeping the activity reachable through them.
    topBackView.setOnClickListener(null);
    topBackView = null;
    adView.setOnClickListener(null);
    adView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
  }
}
