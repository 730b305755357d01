package com.syneno.ui

/**
 * The retouch screen's tutorial dialog is the video guide dialog.
 */
typealias GuideDialog = VideoGuideDialog
