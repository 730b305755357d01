package com.android.absbase.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import unnamed.AppHelper

abstract class BaseService : Service(){

	override fun onCreate(){
		super.onCreate()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			try{
				startForegroundNotification()
			} catch(e: Exception){
				e.printStackTrace()
			}
		}
		return super.onStartCommand(intent, flags, startId)
	}

	protected fun startForegroundNotification(){
		val context = try{
			AppHelper.getContext()
		} catch(e: Exception){
			this
		}
		val manger = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
		if(manger != null){
			val channel = channel
			manger.createNotificationChannel(channel)
			val builder = Notification.Builder(context, channel.id)
			val notification = builder.build()
			startForeground(notificationId, notification)
		}
	}

	protected fun getNotificationChannelImpl(channelId: String, channelName: String = channelId, importance: Int = NotificationManager.IMPORTANCE_LOW): NotificationChannel{
		return NotificationChannel(channelId, channelName, importance)
	}

	abstract val notificationId: Int

	abstract val channel: NotificationChannel
}
