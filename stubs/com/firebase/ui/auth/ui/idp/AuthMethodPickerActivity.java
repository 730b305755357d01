// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): shows the app's picker layout and
// opens the local e-mail or phone sign-in screen for the button tapped. Google and Facebook need
// their services, which this build does not have, so their buttons are hidden. A stand-in.
package com.firebase.ui.auth.ui.idp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ui.email.EmailActivity;
import com.firebase.ui.auth.ui.phone.PhoneActivity;
import java.util.List;
import java.util.Map;

public class AuthMethodPickerActivity extends AppCompatActivity {
  private static final int RC_PROVIDER = 100;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
    if (theme != 0) {
      setTheme(theme);
    }
    super.onCreate(savedInstanceState);
    AuthMethodPickerLayout layout =
        (AuthMethodPickerLayout) getIntent().getSerializableExtra(AuthUI.EXTRA_LAYOUT);
    List<String> providers = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS);
    if (layout == null || providers == null) {
      finish();
      return;
    }
    setContentView(layout.getMainLayout());
    for (Map.Entry<String, Integer> entry : layout.getProvidersButton().entrySet()) {
      View button = findViewById(entry.getValue());
      if (button == null) {
        continue;
      }
      final Class<?> screen = "password".equals(entry.getKey()) ? EmailActivity.class
          : "phone".equals(entry.getKey()) ? PhoneActivity.class : null;
      if (screen == null || !providers.contains(entry.getKey())) {
        button.setVisibility(View.GONE);
        continue;
      }
      button.setOnClickListener(v ->
          startActivityForResult(new Intent(this, screen), RC_PROVIDER));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_PROVIDER && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
