/*
 * An empty interface that declares no methods or constants.
 */
package com.syneno.function.edit.ui;

public interface FaceSignMarker {
}
