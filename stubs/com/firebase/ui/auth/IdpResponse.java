// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): the result a sign-in screen
// hands back. A stand-in.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
  static final String EXTRA_PROVIDER = "stand_in_provider";
  static final String EXTRA_EMAIL = "stand_in_email";
  static final String EXTRA_PHONE = "stand_in_phone";
  private final String providerType;
  private final String email;
  private final String phoneNumber;

  private IdpResponse(String providerType, String email, String phoneNumber) {
    this.providerType = providerType;
    this.email = email;
    this.phoneNumber = phoneNumber;
  }

  /** Null when the screen was left without signing in. */
  public static IdpResponse fromResultIntent(Intent resultIntent) {
    if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PROVIDER)) {
      return null;
    }
    return new IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER),
        resultIntent.getStringExtra(EXTRA_EMAIL), resultIntent.getStringExtra(EXTRA_PHONE));
  }

  public static Intent toIntent(String providerType, String email, String phoneNumber) {
    return new Intent().putExtra(EXTRA_PROVIDER, providerType).putExtra(EXTRA_EMAIL, email)
        .putExtra(EXTRA_PHONE, phoneNumber);
  }

  public boolean isSuccessful() {
    return providerType != null;
  }

  /** The failure of an unsuccessful sign-in; null for a successful one. */
  public Exception getError() {
    return isSuccessful() ? null : new IllegalStateException("Sign-in failed");
  }

  public String getProviderType() {
    return providerType;
  }

  public String getEmail() {
    return email;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }
}
