// Stand-in for the sticker kit's KitEventBaseFactory (the kit is not served): the common part of
// every kit event, with the kit's type and version.
package com.dorberel.kit.sdk.core.metrics.business;

import com.dorberel.kit.sdk.core.metrics.model.KitEventBase;
import com.dorberel.kit.sdk.core.metrics.model.KitType;

public class KitEventBaseFactory {

  public KitEventBase createKitEventBase(KitType kitType, String kitVersion) {
    return new KitEventBase.Builder().kit_type(kitType).kit_version(kitVersion).build();
  }
}
