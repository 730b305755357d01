package com.android.absbase.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.android.absbase.utils.SharedPrefs
import unnamed.AppHelper
import unnamed.logException
import java.util.concurrent.CopyOnWriteArrayList

class JobAssignmentService : IntentService(JobAssignmentService::class.java.simpleName){


    override fun onHandleIntent(workIntent: Intent?){
        cancelAlarm()
        scheduleAlarm()
        runJobs()
    }

    fun runJobs(){
        val pm = AppHelper.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        if(!pm.isScreenOn){
            cancelAlarm()
            return
        }
        val last = lastRunTime
        val now = System.currentTimeMillis()
        val interval = computeInterval()

        if(now - last < interval) return
        lastRunTime = System.currentTimeMillis()

        for(job in jobs){
            if(job.shouldRun()){
                job.execute()
            }
        }
    }

    private var lastRunTime: Long
        get() = SharedPrefs.FACTORY.getDefault().getLong(KEY_LAST_RUN_TIME, 0)
        set(time) = SharedPrefs.FACTORY.getDefault().putLong(KEY_LAST_RUN_TIME, time)

    class SchelduleJobReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent){
            val action = intent.action
            val serviceIntent = Intent(context, JobAssignmentService::class.java)
            if(Intent.ACTION_USER_PRESENT == action){
                try{
                    context.startService(serviceIntent)
                } catch(e: Exception){
                    e.logException()
                    scheduleAlarm()
                }

            }else if(ACTION_SCHEDULE == action){
                try{
                    context.startService(serviceIntent)
                } catch(e: Exception){
                    e.logException()
                    scheduleAlarm()
                }
            }
        }
    }

    interface Job{
        fun shouldRun(): Boolean
        fun execute()
        fun getInterval(): Long
    }

    companion object{
        private val jobs = CopyOnWriteArrayList<Job>()
        private var started: Boolean = false

        /** The companion itself, for callers that reach it as JobAssignmentService.scheduler. */
        val scheduler: Companion
            get() = this

        private const val KEY_LAST_RUN_TIME = "LAST_ASSIGNMENT_RUN_TIME"

        private val ACTION_SCHEDULE = "com.android.absbase.schedulejbo.action"

        private fun computeInterval(): Long{
            var interval = 1000 * 60 * 5L // 5 minutes

            for(job in jobs){
                val i = job.getInterval()
                if(i < interval){
                    interval = i
                }
            }
            return interval
        }

        private fun cancelAlarm(){
            val i = Intent(ACTION_SCHEDULE).setPackage(AppHelper.getContext().packageName)
            val pi = PendingIntent.getBroadcast(AppHelper.getContext(), 0, i, PendingIntent.FLAG_IMMUTABLE)
            val am = AppHelper.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try{
                am.cancel(pi)
            } catch(e: Exception){
                e.logException()
            }
        }

        private fun scheduleAlarm(){
            val am = AppHelper.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val i = Intent(ACTION_SCHEDULE).setPackage(AppHelper.getContext().packageName)
            val pi = PendingIntent.getBroadcast(AppHelper.getContext(), 0, i, PendingIntent.FLAG_IMMUTABLE)
            try{
                am.set(AlarmManager.RTC, System.currentTimeMillis() + computeInterval(), pi)
            } catch(e: Exception){
                e.logException()
            }
        }

        fun addJob(j: Job?){
            if(j != null && jobs.contains(j).not()){
                jobs.add(j)
            }
        }

        fun init(context: Context) = ensureStarted(context)

        fun ensureStarted(context: Context){
            if(!started){
                val intent = Intent(context, JobAssignmentService::class.java)
                try{
                    context.startService(intent)
                    started = true
                } catch(e: Exception){
                    e.logException()
                }
            }
        }
    }
}
