package com.syneno.app;

import android.os.Bundle;

import com.android.absbase.ui.BaseActivity;
import com.android.absbase.utils.AdaptiveRunnable;

import np.dcc.protect.EntryPoint;

public class Base2Activity extends BaseActivity {
    private boolean isStopped;
    private boolean finishRequested;
    private boolean wasStarted = true;

    // Registers the native implementations of this class
    static {
        EntryPoint.stub(21);
    }

    /**
     * Reaches BaseActivity.finish directly, bypassing this class's own finish override.
     */
    public static final void finishActivity(Base2Activity activity) {
        activity.superFinish();
    }

    private final native void qY(AdaptiveRunnable task);

    private final native void ya();

    protected final native void Hu();

    protected native boolean IX();

    protected final native boolean Ns();

    @Override
    public native void finish();

    @Override
    public native void onBackPressed();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onPause();

    @Override
    protected native void onResume();

    @Override
    protected native void onStart();

    @Override
    protected native void onStop();

    public final native void uR();

    /**
     * super.finish skips the native override, so callers outside the class go through
     * finishActivity instead.
     */
    private void superFinish() {
        super.finish();
    }
}
