package com.syneno.app;

import android.os.Bundle;

import com.android.absbase.ui.BaseActivity;
import com.android.absbase.utils.AdaptiveRunnable;

import np.dcc.protect.EntryPoint;

public class Base2Activity extends BaseActivity {
    private boolean isStopped;
    private boolean finishRequested;
    private boolean wasStarted = false;

    // The protection runtime's registration call (a stand-in now: the bodies are in Java)
    static {
        EntryPoint.stub(21);
    }

    /**
     * Reaches BaseActivity.finish directly, bypassing this class's own finish override.
     */
    public static final void finishActivity(Base2Activity activity) {
        activity.superFinish();
    }

    /**
     * Runs a task the way it asks to be run (inline, on the main thread or in the background).
     */
    private final void runTask(AdaptiveRunnable task) {
        task.start();
    }

    /**
     * Finishes on the main thread through FinishRunnable.
     */
    private final void finishOnMainThread() {
        runTask(new FinishRunnable(this, 0));
    }

    /**
     * Finishes now while the activity is in front; a request made while it is stopped waits until
     * it starts again.
     */
    protected final void finishWhenStarted() {
        if (isStopped) {
            finishRequested = true;
        } else {
            finishOnMainThread();
        }
    }

    /**
     * Whether the back press goes on as usual; a page that must hold it turns it off.
     */
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Whether the page may be swiped away; pages that must not be turn it off.
     */
    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Whether the page may show ads; pages without ads turn it off.
     */
    protected boolean isAdEnabled() {
        return true;
    }

    /**
     * Whether the activity has been started and is not stopped.
     */
    protected final boolean isStartedAndNotStopped() {
        return wasStarted && !isStopped;
    }

    @Override
    public void finish() {
        finishRequested = false;
        superFinish();
    }

    @Override
    public void onBackPressed() {
        if (isBackEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStopped = false;
        finishRequested = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        wasStarted = true;
        if (finishRequested) {
            finishRequested = false;
            finishOnMainThread();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Asks the activity to finish, at once or when it is next started (see finishWhenStarted).
     */
    public final void requestFinish() {
        finishWhenStarted();
    }

    /**
     * super.finish skips this class's finish override, so callers outside the class go through
     * finishActivity instead.
     */
    private void superFinish() {
        super.finish();
    }
}
