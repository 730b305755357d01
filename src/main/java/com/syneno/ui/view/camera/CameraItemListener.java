/*
 * Receives the CameraSettings of an item when it is selected.
 */
package com.syneno.ui.view.camera;

import unnamed.CameraSettings;

public interface CameraItemListener {
    void onItemSelected(CameraSettings cameraSettings);
}
