// Stand-in for FirebaseUI Auth (served, but unusable without Firebase Auth, which is not served).
// Builds the sign-in intent for the stand-in screens and signs out of the local sign-in service.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthUI {
  public static final String EXTRA_PROVIDERS = "stand_in_providers";
  public static final String EXTRA_LAYOUT = "stand_in_layout";
  public static final String EXTRA_THEME = "stand_in_theme";
  /** The sign-in methods that go through another service's account. */
  public static final Set<String> SOCIAL_PROVIDERS =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("google.com", "facebook.com")));
  private static AuthUI instance;

  public static synchronized AuthUI getInstance() {
    if (instance == null) {
      instance = new AuthUI();
    }
    return instance;
  }

  public Task<Void> signOut(Context context) {
    FirebaseAuth.getInstance().signOut();
    return Tasks.forResult(null);
  }

  public SignInIntentBuilder createSignInIntentBuilder() {
    return new SignInIntentBuilder();
  }

  /** One sign-in method: "password" (e-mail), "phone", "google.com" or "facebook.com". */
  public static class IdpConfig implements Serializable {
    private final String providerId;

    IdpConfig(String providerId) {
      this.providerId = providerId;
    }

    public String getProviderId() {
      return providerId;
    }

    public static class EmailBuilder {
      public IdpConfig build() {
        return new IdpConfig("password");
      }
    }

    public static class PhoneBuilder {
      public IdpConfig build() {
        return new IdpConfig("phone");
      }
    }

    public static class GoogleBuilder {
      public IdpConfig build() {
        return new IdpConfig("google.com");
      }
    }

    public static class FacebookBuilder {
      public IdpConfig build() {
        return new IdpConfig("facebook.com");
      }
    }
  }

  public class SignInIntentBuilder {
    private final ArrayList<String> providers = new ArrayList<>();
    private AuthMethodPickerLayout layout;
    private int theme;

    public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
      providers.clear();
      for (IdpConfig config : idpConfigs) {
        providers.add(config.getProviderId());
      }
      return this;
    }

    public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout layout) {
      this.layout = layout;
      return this;
    }

    public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
      return this;
    }

    public SignInIntentBuilder setTheme(int theme) {
      this.theme = theme;
      return this;
    }

    public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
      return this;
    }

    public Intent build() {
      Context context = FirebaseAuth.getInstance().getContext();
      Intent intent = new Intent(context, AuthMethodPickerActivity.class);
      intent.putStringArrayListExtra(EXTRA_PROVIDERS, providers);
      intent.putExtra(EXTRA_LAYOUT, layout);
      intent.putExtra(EXTRA_THEME, theme);
      return intent;
    }
  }
}
