/*
 * Plain holder pairing image paths, a scale factor and detected face info.
 */
package com.syneno.ui.fragment

import unnamed.FaceInfo

internal data class FaceDetectBean(var originalPath: String?, var tempPath: String?,var scaleFactor : Float, var facePoints: FaceInfo?)
