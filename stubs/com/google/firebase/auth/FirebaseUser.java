// Stand-in for Firebase Auth (not served): a user of the local sign-in service, stored in the
// service's preferences under its uid. A stand-in.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
  private final String uid;
  private final String providerId;
  private final String email;
  private final String phoneNumber;
  String displayName;
  private final long creationTimestamp;
  long lastSignInTimestamp;

  FirebaseUser(String uid, String providerId, String email, String phoneNumber, String displayName,
      long creationTimestamp, long lastSignInTimestamp) {
    this.uid = uid;
    this.providerId = providerId;
    this.email = email;
    this.phoneNumber = phoneNumber;
    this.displayName = displayName;
    this.creationTimestamp = creationTimestamp;
    this.lastSignInTimestamp = lastSignInTimestamp;
  }

  /** Links the credential's sign-in to this user; the result holds this user. */
  public Task<AuthResult> linkWithCredential(AuthCredential credential) {
    return FirebaseAuth.getInstance().link(this, credential);
  }

  static FirebaseUser load(SharedPreferences prefs, String uid) {
    String providerId = prefs.getString(uid + ".provider", null);
    if (providerId == null) {
      return null;
    }
    return new FirebaseUser(uid, providerId, prefs.getString(uid + ".email", null),
        prefs.getString(uid + ".phone", null), prefs.getString(uid + ".name", null),
        prefs.getLong(uid + ".created", 0L), prefs.getLong(uid + ".lastSignIn", 0L));
  }

  void save(SharedPreferences prefs) {
    prefs.edit().putString(uid + ".provider", providerId).putString(uid + ".email", email)
        .putString(uid + ".phone", phoneNumber).putString(uid + ".name", displayName)
        .putLong(uid + ".created", creationTimestamp).putLong(uid + ".lastSignIn", lastSignInTimestamp)
        .apply();
  }

  @Override
  public String getUid() {
    return uid;
  }

  /** Firebase reports "firebase" for the user itself; the sign-in method is in getProviderData. */
  @Override
  public String getProviderId() {
    return "firebase";
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public Uri getPhotoUrl() {
    return null;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getPhoneNumber() {
    return phoneNumber;
  }

  @Override
  public boolean isEmailVerified() {
    return false;
  }

  public boolean isAnonymous() {
    return false;
  }

  public FirebaseUserMetadata getMetadata() {
    return new FirebaseUserMetadata(creationTimestamp, lastSignInTimestamp);
  }

  public List<? extends UserInfo> getProviderData() {
    final FirebaseUser user = this;
    return Collections.singletonList(new UserInfo() {
      @Override public String getUid() { return user.getEmail() != null ? user.getEmail() : user.getPhoneNumber(); }
      @Override public String getProviderId() { return providerId; }
      @Override public String getDisplayName() { return user.getDisplayName(); }
      @Override public Uri getPhotoUrl() { return null; }
      @Override public String getEmail() { return user.getEmail(); }
      @Override public String getPhoneNumber() { return user.getPhoneNumber(); }
      @Override public boolean isEmailVerified() { return false; }
    });
  }
}
