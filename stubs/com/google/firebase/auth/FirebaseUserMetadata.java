// Stand-in for Firebase Auth (not served): when an account was made and last signed in. A stand-in.
package com.google.firebase.auth;

public class FirebaseUserMetadata {
  private final long creationTimestamp;
  private final long lastSignInTimestamp;

  FirebaseUserMetadata(long creationTimestamp, long lastSignInTimestamp) {
    this.creationTimestamp = creationTimestamp;
    this.lastSignInTimestamp = lastSignInTimestamp;
  }

  public long getCreationTimestamp() {
    return creationTimestamp;
  }

  public long getLastSignInTimestamp() {
    return lastSignInTimestamp;
  }
}
