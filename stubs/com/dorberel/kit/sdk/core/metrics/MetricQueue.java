// Stand-in for the sticker kit's MetricQueue (the kit and its metrics server are not served): the
// events pushed are kept in order in memory; nothing is sent.
package com.dorberel.kit.sdk.core.metrics;

import java.util.ArrayList;
import java.util.List;

public class MetricQueue<T> {

  private final List<T> events = new ArrayList<>();

  public synchronized void push(T event) {
    events.add(event);
  }
}
