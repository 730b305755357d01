// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): asks for an e-mail address and a
// name and signs in with the local sign-in service. A stand-in.
package com.firebase.ui.auth.ui.email;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;

public class EmailActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    final EditText email = new EditText(this);
    email.setId(android.R.id.text1);
    email.setHint("Email");
    email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    final EditText name = new EditText(this);
    name.setId(android.R.id.text2);
    name.setHint("Name");
    Button signIn = new Button(this);
    signIn.setId(android.R.id.button1);
    signIn.setText("Sign in");
    root.addView(email);
    root.addView(name);
    root.addView(signIn);
    setContentView(root);
    signIn.setOnClickListener(v -> {
      String address = email.getText().toString().trim();
      if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
        email.setError("Enter a valid email address");
        return;
      }
      String displayName = name.getText().toString().trim();
      if (displayName.isEmpty()) {
        displayName = address.substring(0, address.indexOf('@'));
      }
      FirebaseAuth.getInstance().signInWithEmail(address, displayName);
      setResult(RESULT_OK, IdpResponse.toIntent("password", address, null));
      finish();
    });
  }
}
