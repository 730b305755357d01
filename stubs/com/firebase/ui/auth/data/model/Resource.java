// Stand-in for FirebaseUI Auth (not usable without Firebase Auth): the state of a sign-in
// operation, loading, succeeded with a value, or failed with an exception. A stand-in.
package com.firebase.ui.auth.data.model;

public final class Resource<T> {
  private final T value;
  private final Exception exception;
  private final boolean loading;

  private Resource(T value, Exception exception, boolean loading) {
    this.value = value;
    this.exception = exception;
    this.loading = loading;
  }

  public static <T> Resource<T> forSuccess(T value) {
    return new Resource<>(value, null, false);
  }

  public static <T> Resource<T> forFailure(Exception e) {
    return new Resource<>(null, e, false);
  }

  public static <T> Resource<T> forLoading() {
    return new Resource<>(null, null, true);
  }
}
