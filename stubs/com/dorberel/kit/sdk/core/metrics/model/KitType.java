// Stand-in for the sticker kit's metrics model KitType (the kit is not served): the kits that
// report events.
package com.dorberel.kit.sdk.core.metrics.model;

public enum KitType {
  BITMOJI_KIT
}
