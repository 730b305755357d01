package com.android.absbase.ui

import android.content.Intent
import android.content.SharedPreferences
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import unnamed.SharedPrefsManager

open class BaseActivity : AppCompatActivity(){

	override fun getSharedPreferences(name: String?, mode: Int): SharedPreferences{
		val get = { super.getSharedPreferences(name, mode) }
		return SharedPrefsManager.getSharedPreferences(name ?: "null", mode, provider = SharedPrefsProvider(get))
	}

	protected open fun onMessage(message: Message): Boolean{
		return false
	}

	fun postDelayed(r: Runnable, delay: Long){
		handler.postDelayed(r, delay)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
		super.onActivityResult(requestCode, resultCode, data)
		notifyActivityResult(this, requestCode, resultCode, data)
	}

	override fun onCreate(savedInstanceState: Bundle?){
		super.onCreate(savedInstanceState)
		notifyActivityCreated(this, savedInstanceState)
	}

	override fun onDestroy(){
		super.onDestroy()
		notifyActivityDestroyed(this)
	}

	override fun onPause(){
		super.onPause()
		resumed = false
		notifyActivityPaused(this)
	}

	override fun onResume(){
		super.onResume()
		resumed = true
		notifyActivityResumed(this)
		val tasks = ArrayList(resumeTasks)
		resumeTasks.clear()
		tasks.forEach { it.run() }
	}

	override fun onSaveInstanceState(outState: Bundle){
		super.onSaveInstanceState(outState)
		notifyActivitySaveState(this, outState)
	}

	override fun onStart(){
		super.onStart()
		started = true
		notifyActivityStarted(this)
	}

	override fun onStop(){
		super.onStop()
		started = false
		notifyActivityStopped(this)
	}

	override fun onUserLeaveHint(){
		super.onUserLeaveHint()
		notifyUserLeaveHint(this)
	}

	fun getBaseApplication(): BaseApplication?{
		return application as? BaseApplication
	}

	override fun startActivity(intent: Intent?){
		intent?.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
		super.startActivity(intent)
	}

	override fun startActivityForResult(intent: Intent?, requestCode: Int){
		intent?.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
		super.startActivityForResult(intent, requestCode)
	}

	private fun notifyActivityCreated(activity: Activity, savedInstanceState: Bundle?){
		getBaseApplication()?.dispatchActivityCreated(activity, savedInstanceState)
	}

	private fun notifyActivityResumed(activity: Activity){
		getBaseApplication()?.dispatchActivityResumed(activity)
	}

	private fun notifyActivityPaused(activity: Activity){
		getBaseApplication()?.dispatchActivityPaused(activity)
	}

	private fun notifyActivityStarted(activity: Activity){
		getBaseApplication()?.dispatchActivityStarted(activity)
	}

	private fun notifyActivityStopped(activity: Activity){
		getBaseApplication()?.dispatchActivityStopped(activity)
	}

	private fun notifyActivitySaveState(activity: Activity, outState: Bundle){
		getBaseApplication()?.dispatchActivitySaveInstanceState(activity, outState)
	}

	private fun notifyActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data:
	Intent?){
		getBaseApplication()?.dispatchActivityResult(activity, requestCode, resultCode, data)
	}

	private fun notifyActivityDestroyed(activity: Activity){
		getBaseApplication()?.dispatchActivityDestroyed(activity)
	}

	private fun notifyUserLeaveHint(activity: Activity){
		getBaseApplication()?.dispatchUserLeaveHint(activity)
	}

	private val messageCallback = object: Handler.Callback{
		override fun handleMessage(msg: Message): Boolean{
			return if(msg == null){
				false
			} else !isFinishing && onMessage(msg)
		}
	}

	private val mainThread: Thread = Looper.getMainLooper().thread
	private var resumed: Boolean = false
	private var started: Boolean = false

	var handler: Handler = Handler(Looper.getMainLooper(), messageCallback)
		private set

	/** Runs the task now if the activity is resumed, otherwise when it is next resumed. */
	fun runOnResumed(r: Runnable){
		if(resumed) r.run() else resumeTasks.add(r)
	}

	private val resumeTasks = ArrayList<Runnable>()

	fun post(r: Runnable){
		handler.post(r)
	}
}
