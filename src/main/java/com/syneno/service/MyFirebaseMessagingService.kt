package com.syneno.service

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import unnamed.PushMessageHelper

/**
 * Receives the app's push messages. Their data becomes a PushMessage, which PushMessageHelper
 * hands on by its "type" (an update goes to AppUpdateManager) on the main thread, as the update
 * dialog needs it.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = PushMessageHelper.PushMessage.create()
        for ((key, value) in remoteMessage.data) {
            message.putString(key, value)
        }
        Handler(Looper.getMainLooper()).post { PushMessageHelper.handleMessage(message) }
    }
}
