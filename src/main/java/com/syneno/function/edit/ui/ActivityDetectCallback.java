/*
 * Receives the face-detection outcome for a PlaceSignsActivity and writes it into that activity's
 * fields and views. On success it stores the face in both faceInfo and displayFace and shows the
 * next button. After one layout pass it measures signLayout, sets it up with the bitmap, image
 * view and face, and asks for another layout. On a state change it hides loading and shows a
 * two-button dialog. onFinished saves the bitmap again and restarts detection.
 */
package com.syneno.function.edit.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.kooky.R;
import com.syneno.ui.view.AlertDialogHelper;

import kotlin.Unit;

import unnamed.FaceInfo;
import unnamed.StateCallback;

class ActivityDetectCallback implements StateCallback {

    final PlaceSignsActivity owner;

    ActivityDetectCallback(PlaceSignsActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onFaceDetected(FaceInfo result) {
        if (owner.loadingView != null) owner.loadingView.showPlaceState();
        owner.nextButton.setVisibility(View.VISIBLE);
        owner.showLoading(false);
        owner.faceInfo = result;
        // displayFace starts as the very same object as faceInfo; updateFaceMatrix later replaces
        // it with a mapped copy.
        owner.displayFace = owner.faceInfo;
        owner.signLayout.requestLayout();
        // The listener runs once, on the next layout pass: its own layout request would otherwise
        // start another pass after every pass.
        owner.signLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::layoutAndNotify;

    private void layoutAndNotify() {
        owner.signLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Both specs are UNSPECIFIED, so signLayout measures with no size limit from its parent.
        int widthSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int HeightSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        owner.signLayout.measure(widthSpec1, HeightSpec1);
        owner.signLayout.setup(owner.bitmap, owner.imageView, owner.displayFace);
        // The extra layout request comes after setup, so signLayout is laid out again with the new
        // bitmap and face.
        owner.runOnUiThread(ActivityDetectCallback.this::requestSignLayout);
    }


    private void requestSignLayout() {
        owner.signLayout.requestLayout();
    }

    @Override
    public void onStateChanged(int state) {
        if (owner.loadingView != null) owner.loadingView.showPlaceState();
        owner.showLoading(false);
        AlertDialogHelper.INSTANCE.show2(owner,
                R.string.camera_age_detect_diolag_title_tip,
                R.string.amera_age_detect_diolag_tip,
                R.string.camera_age_detect_success_cancel_tip,
                R.string.camera_age_detect_failed_retry_tip,
                new PlaceSignsInvoker(ActivityDetectCallback.this),
                ResetSignsAction.INSTANCE);
    }

    /**
     * Returns null where a Unit is declared; callers get no value from it.
     */
    public Unit onFinished() {
        owner.saveBitmapAndDetect();
        return null;
    }
}
