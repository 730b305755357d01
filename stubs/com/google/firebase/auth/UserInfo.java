// Stand-in for Firebase Auth (not served): one provider's view of a signed-in user. A stand-in.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
  String getUid();

  String getProviderId();

  String getDisplayName();

  Uri getPhotoUrl();

  String getEmail();

  String getPhoneNumber();

  boolean isEmailVerified();
}
