/*
 * Finishes a Base2Activity as an AdaptiveRunnable through finishActivity, which skips the
 * activity's own finish override.
 */
package com.syneno.app;

import com.android.absbase.utils.AdaptiveRunnable;

public final class FinishRunnable extends AdaptiveRunnable {

    final Base2Activity activity;

    FinishRunnable(Base2Activity activity, int delayMills) {
        super(delayMills, 1);
        this.activity = activity;
    }

    @Override
    public void run() {
        Base2Activity.finishActivity(this.activity);
    }
}
