// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): the settings a sign-in flow
// runs with. A stand-in.
package com.firebase.ui.auth.data.model;

public class FlowParameters {
  private final boolean anonymousUpgradeEnabled;

  public FlowParameters(boolean anonymousUpgradeEnabled) {
    this.anonymousUpgradeEnabled = anonymousUpgradeEnabled;
  }

  public boolean isAnonymousUpgradeEnabled() {
    return anonymousUpgradeEnabled;
  }
}
