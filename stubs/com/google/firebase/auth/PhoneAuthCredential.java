// Stand-in for Firebase Auth (not served): a credential that signs in with a phone number. A
// stand-in.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
  public PhoneAuthCredential(String phoneNumber) {
    super("phone", null, phoneNumber);
  }
}
