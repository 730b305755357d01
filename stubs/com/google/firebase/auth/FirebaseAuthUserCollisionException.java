// Stand-in for Firebase Auth (not served): a credential already belongs to another account; the
// updated credential signs in to that account. A stand-in.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
  private final AuthCredential updatedCredential;

  public FirebaseAuthUserCollisionException(String message, AuthCredential updatedCredential) {
    super(message);
    this.updatedCredential = updatedCredential;
  }

  public AuthCredential getUpdatedCredential() {
    return updatedCredential;
  }
}
