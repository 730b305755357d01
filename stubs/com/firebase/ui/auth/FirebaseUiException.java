// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): a sign-in flow's failure with
// its error code. A stand-in.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
  private final int errorCode;

  public FirebaseUiException(int errorCode) {
    super("Sign-in error " + errorCode);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
