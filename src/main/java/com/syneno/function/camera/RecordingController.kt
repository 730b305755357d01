package com.syneno.function.camera

import com.syneno.function.camera.broadcast.RecordStateBroadCastReceive

/**
 * Recording state of the camera, announced to the camera screen through
 * [RecordStateBroadCastReceive] (state 1 recording, 2 recording without sound, 0 stopped).
 */
object RecordingController {

    @Volatile
    var isRecording: Boolean = false
        private set

    fun setRecording(recording: Boolean) {
        isRecording = recording
        if (!recording) {
            RecordStateBroadCastReceive.sendRecorderState(0)
        }
    }

    fun startRecording(muted: Boolean = false) {
        isRecording = true
        RecordStateBroadCastReceive.sendRecorderState(if (muted) 2 else 1)
    }
}
