/*
 * Defines integer camera state codes from -1 to 8, read through getters on one shared instance;
 * only six of the ten codes have a getter.
 */
package com.syneno.ui.view.camera;

public final class CameraState {
    public static final CameraState INSTANCE = new CameraState();
    private static final int IDLE = 0;
    private static final int INVALID = -1;
    private static final int PREVIEW = 1;
    private static final int RECORDING = 2;
    private static final int CAPTURING = 3;
    private static final int PROCESSING = 4;
    private static final int COMPLETED = 5;
    private static final int FAILED = 6;
    private static final int STOPPED = 7;
    private static final int CLOSED = 8;

    private CameraState() {
    }

    public final int getRecording() {
        return RECORDING;
    }

    public final int getIdle() {
        return IDLE;
    }

    public final int getStopped() {
        return STOPPED;
    }

    /**
     * Returns 3, the same code as the CAPTURING constant.
     */
    public final int getPaused() {
        return CAPTURING;
    }

    public final int getInvalid() {
        return INVALID;
    }

    public final int getCompleted() {
        return COMPLETED;
    }
}
