// Stand-in for Firebase Auth (not served): the outcome of a sign-in, the user it signed in. A
// stand-in.
package com.google.firebase.auth;

public class AuthResult {
  private final FirebaseUser user;

  public AuthResult(FirebaseUser user) {
    this.user = user;
  }

  public FirebaseUser getUser() {
    return user;
  }
}
