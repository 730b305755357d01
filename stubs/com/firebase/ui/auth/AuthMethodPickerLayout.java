// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): the app's own layout for the
// sign-in method picker and the ids of its buttons. A stand-in.
package com.firebase.ui.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AuthMethodPickerLayout implements Serializable {
  private final int mainLayout;
  private final HashMap<String, Integer> providersButton;
  private final int tosPpView;

  private AuthMethodPickerLayout(Builder builder) {
    mainLayout = builder.mainLayout;
    providersButton = builder.providersButton;
    tosPpView = builder.tosPpView;
  }

  public int getMainLayout() {
    return mainLayout;
  }

  /** Provider id to button id. */
  public Map<String, Integer> getProvidersButton() {
    return providersButton;
  }

  public int getTosPpView() {
    return tosPpView;
  }

  public static class Builder {
    private final int mainLayout;
    private final HashMap<String, Integer> providersButton = new HashMap<>();
    private int tosPpView = -1;

    public Builder(int mainLayout) {
      this.mainLayout = mainLayout;
    }

    public Builder setEmailButtonId(int id) {
      providersButton.put("password", id);
      return this;
    }

    public Builder setPhoneButtonId(int id) {
      providersButton.put("phone", id);
      return this;
    }

    public Builder setGoogleButtonId(int id) {
      providersButton.put("google.com", id);
      return this;
    }

    public Builder setFacebookButtonId(int id) {
      providersButton.put("facebook.com", id);
      return this;
    }

    public Builder setTosAndPrivacyPolicyId(int id) {
      tosPpView = id;
      return this;
    }

    public AuthMethodPickerLayout build() {
      return new AuthMethodPickerLayout(this);
    }
  }
}
