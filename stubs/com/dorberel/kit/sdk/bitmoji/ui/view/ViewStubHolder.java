// Stand-in for the sticker kit's ViewStubHolder (the kit is not served): holds a view stub of the
// picker's layout until its view is needed.
package com.dorberel.kit.sdk.bitmoji.ui.view;

import android.view.View;
import android.view.ViewStub;

public class ViewStubHolder<T extends View> {

  private final ViewStub viewStub;

  public ViewStubHolder(ViewStub viewStub) {
    this.viewStub = viewStub;
  }
}
