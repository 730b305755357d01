package com.syneno.account

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message

class MyAccountLayoutHandler(private val looper: Looper, looper1: Looper,
                             private val layout: MyAccountLayout)
    : Handler(looper1) {
    /**
     * At most one argument is non-null; both are null if msg or obj is null.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // The message carries either a bitmap or a string result
        layout.loadHeadImage(msg.obj as? Bitmap, msg.obj as? String)
    }
}
