// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). A local sign-in
// service: accounts are kept in this device's preferences, keyed by e-mail address or phone number,
// and the signed-in one stays signed in across restarts until signOut. No server is contacted.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
  private static final String PREFS = "firebase_auth_standin";
  private static final String KEY_CURRENT = "current_uid";
  private static FirebaseAuth instance;
  private static Context appContext;

  /** Called by {@link FirebaseAuthInitProvider} when the process starts. */
  static void attach(Context context) {
    appContext = context.getApplicationContext();
  }

  public static synchronized FirebaseAuth getInstance() {
    if (instance == null) {
      instance = new FirebaseAuth();
    }
    return instance;
  }

  /** The application context the stand-in screens are started from. */
  public Context getContext() {
    return appContext;
  }

  private SharedPreferences prefs() {
    if (appContext == null) {
      throw new IllegalStateException("FirebaseAuthInitProvider is not declared in the manifest");
    }
    return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public FirebaseUser getCurrentUser() {
    if (appContext == null) {
      return null;
    }
    String uid = prefs().getString(KEY_CURRENT, null);
    return uid == null ? null : FirebaseUser.load(prefs(), uid);
  }

  /** Signs in with an e-mail address; the account is created on its first sign-in. */
  public FirebaseUser signInWithEmail(String email, String displayName) {
    return signIn("password", email.trim().toLowerCase(), null, displayName);
  }

  /** Signs in with a phone number; the account is created on its first sign-in. */
  public FirebaseUser signInWithPhoneNumber(String phoneNumber) {
    return signIn("phone", null, phoneNumber.trim(), null);
  }

  /** Signs in with the credential's method and its e-mail address or phone number. */
  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    return Tasks.forResult(new AuthResult(signIn(credential.provider, email(credential),
        credential.phoneNumber == null ? null : credential.phoneNumber.trim(), null)));
  }

  /** From now on the credential's sign-in reaches this user (FirebaseUser.linkWithCredential). */
  Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
    prefs().edit().putString("link:" + accountKey(email(credential), credential.phoneNumber),
        user.getUid()).apply();
    return Tasks.forResult(new AuthResult(user));
  }

  private static String email(AuthCredential credential) {
    return credential.email == null ? null : credential.email.trim().toLowerCase();
  }

  private static String accountKey(String email, String phone) {
    return email != null ? "email:" + email : "phone:" + (phone == null ? null : phone.trim());
  }

  private FirebaseUser signIn(String providerId, String email, String phone, String displayName) {
    String key = accountKey(email, phone);
    SharedPreferences prefs = prefs();
    String uid = prefs.getString("link:" + key,
        UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    FirebaseUser user = FirebaseUser.load(prefs, uid);
    long now = System.currentTimeMillis();
    if (user == null) {
      user = new FirebaseUser(uid, providerId, email, phone, displayName, now, now);
    } else {
      user.lastSignInTimestamp = now;
      if (!TextUtils.isEmpty(displayName)) {
        user.displayName = displayName;
      }
    }
    user.save(prefs);
    prefs.edit().putString(KEY_CURRENT, uid).apply();
    return user;
  }

  public void signOut() {
    if (appContext != null) {
      prefs().edit().remove(KEY_CURRENT).apply();
    }
  }
}
