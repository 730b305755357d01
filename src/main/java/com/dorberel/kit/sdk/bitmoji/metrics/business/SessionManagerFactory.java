/*
 * Injection factory whose create returns one shared instance, while each get constructs a new
 * SessionManager with no active session.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

public final class SessionManagerFactory implements dagger.internal.Factory {
  private static final SessionManagerFactory INSTANCE = new SessionManagerFactory();

  @Override
  public Object get() {
    return newSessionManager();
  }

  public SessionManager newSessionManager() {
    return new SessionManager();
  }

  public static dagger.internal.Factory<SessionManager> create() {
    return INSTANCE;
  }
}
