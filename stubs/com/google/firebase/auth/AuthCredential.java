// Stand-in for Firebase Auth (not served): a credential of the local sign-in service, naming the
// sign-in method ("password", "phone", ...) and the e-mail address or phone number it signs in
// with. A stand-in.
package com.google.firebase.auth;

public class AuthCredential {
  final String provider;
  final String email;
  final String phoneNumber;

  public AuthCredential(String provider, String email, String phoneNumber) {
    this.provider = provider;
    this.email = email;
    this.phoneNumber = phoneNumber;
  }
}
