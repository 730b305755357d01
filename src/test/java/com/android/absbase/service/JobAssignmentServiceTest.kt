package com.android.absbase.service

import android.app.AlarmManager
import android.content.Intent
import com.android.absbase.utils.SharedPrefs
import com.kooky.DeviceStart
import com.kooky.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class JobAssignmentServiceTest {

    @Test
    fun unlockStartsTheServiceWhichRunsItsJobsAndSchedulesTheNextRun() {
        Screens.home(ArrayList())
        val app = RuntimeEnvironment.getApplication()
        while (shadowOf(app).nextStartedService != null) continue
        // The manifest's receiver hears the unlock and starts the service.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        Screens.idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(JobAssignmentService::class.java.name, start.component!!.className)
        Robolectric.buildService(JobAssignmentService::class.java, start).create().startCommand(0, 1)

        // The service handles its intent on its own thread: the jobs run, then the next run is due
        // after the shortest job interval, at most five minutes.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        var alarm: ShadowAlarmManager.ScheduledAlarm? = null
        var lastRun = 0L
        for (i in 0 until 1200) {
            alarm = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == ACTION_SCHEDULE }
            lastRun = SharedPrefs.getDefault().getLong("LAST_ASSIGNMENT_RUN_TIME", 0)
            if (alarm != null && lastRun > 0) break
            Thread.sleep(100)
        }
        assertTrue(alarm!!.triggerAtTime - lastRun in 1..5 * 60 * 1000L)

        // When the alarm fires, the receiver starts the service again.
        app.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        Screens.idle()
        assertEquals(JobAssignmentService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    private companion object {
        const val ACTION_SCHEDULE = "com.android.absbase.schedulejbo.action"
    }
}
