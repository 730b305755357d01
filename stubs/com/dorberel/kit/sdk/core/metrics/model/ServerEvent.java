// Stand-in for the sticker kit's metrics model ServerEvent (the kit is not served): one metrics
// event as the kit queues it.
package com.dorberel.kit.sdk.core.metrics.model;

public final class ServerEvent {

  public final ServerEventData event_data;

  private ServerEvent(Builder builder) {
    this.event_data = builder.event_data;
  }

  public static final class Builder {

    private ServerEventData event_data;

    public Builder event_data(ServerEventData event_data) {
      this.event_data = event_data;
      return this;
    }

    public ServerEvent build() {
      return new ServerEvent(this);
    }
  }
}
