// Stand-in for the sticker kit's metrics model BitmojiKitPermissionUpdateStatus (the kit is not
// served): a permission's new state; no value of it is named here.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitPermissionUpdateStatus {
}
