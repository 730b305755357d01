// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): asks for a phone number and
// signs in with the local sign-in service; no code is sent. A stand-in.
package com.firebase.ui.auth.ui.phone;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;

public class PhoneActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    final EditText phone = new EditText(this);
    phone.setId(android.R.id.text1);
    phone.setHint("Phone number");
    phone.setInputType(InputType.TYPE_CLASS_PHONE);
    Button signIn = new Button(this);
    signIn.setId(android.R.id.button1);
    signIn.setText("Sign in");
    root.addView(phone);
    root.addView(signIn);
    setContentView(root);
    signIn.setOnClickListener(v -> {
      String number = phone.getText().toString().trim();
      if (!Patterns.PHONE.matcher(number).matches()) {
        phone.setError("Enter a valid phone number");
        return;
      }
      FirebaseAuth.getInstance().signInWithPhoneNumber(number);
      setResult(RESULT_OK, IdpResponse.toIntent("phone", null, number));
      finish();
    });
  }
}
