package com.android.absbase.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import unnamed.AppHelper

class AdActivity : Activity(){

    private var callback: AdActivity.ResumeCallback? = null

    private fun applyWindowFlags(
        full: Boolean = false, navFull: Boolean = true,
        translucent: Boolean = true,
    ){
        val window = window
        if(navFull){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            } else{
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
        if(translucent){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val lp = window.attributes
        var flag = lp.systemUiVisibility
        if(full){
            flag = flag or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        } else{
            flag = flag or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        lp.systemUiVisibility = flag
        window.attributes = lp
    }

    override fun finish(){
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed(){
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        overridePendingTransition(0, 0)
        applyWindowFlags()

        activityRef = SoftReference(this)

        super.setContentView(View(this))
    }

    override fun onDestroy(){
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean{
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?){
        super.onNewIntent(intent)
    }

    override fun onPause(){
        super.onPause()
        callback?.onPause(this)
        overridePendingTransition(0, 0)
    }

    override fun onResume(){
        super.onResume()

        applyWindowFlags()

        this.callback = AdActivity.take(KEY_ACTION) as? ResumeCallback
        val current = this.callback
        if(current != null && !current.onResume(this)){
            overridePendingTransition(0, 0)
            return
        }
        finish()
    }

    interface ResumeCallback{
        fun onResume(activity: Activity): Boolean
        fun onPause(activity: Activity): Boolean
    }

    companion object AdLauncher{

        fun put(key: String, data: Any, delay: Long){
            pendingData.put(key, data)
            scheduleRemoval(key, delay)
        }

        fun start(context: Context?, b: AdActivity.ResumeCallback?){
            val ctx = context ?: AppHelper.getContext()
            val intent = Intent(ctx, AdActivity::class.java)
            if(ctx !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if(b != null) put(KEY_ACTION, b, 30000L)
            ctx.startActivity(intent)
            (ctx as? Activity)?.overridePendingTransition(0, 0)
        }

        fun take(key: String): Any?{
            return pendingData.remove(key)
        }

        private const val MSG_CLEAR = 0x01

        private val handler = Handler(
            Looper.getMainLooper(),
            object : Handler.Callback{
                override fun handleMessage(msg: Message?): Boolean{
                    if(msg != null){
                        val what = msg.what
                        if(what == MSG_CLEAR){
                            val key = msg.obj as? String
                            if(key != null){
                                pendingData.remove(key)
                            }
                        }
                    }
                    return true
                }
            })

        private const val KEY_ACTION = "ck_dkdkkeflkfkkfs"

        private fun scheduleRemoval(key: String, delay: Long){
            val msg = Message.obtain()
            msg.what = MSG_CLEAR
            msg.obj = key
            handler.sendMessageDelayed(msg, delay)
        }

        private var activityRef: SoftReference<AdActivity>? = null
        private val pendingData = ConcurrentHashMap<String, Any>()
    }
}
