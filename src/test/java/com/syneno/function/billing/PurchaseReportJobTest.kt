package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The purchase report that the program's start schedules with WorkManager.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class PurchaseReportJobTest {

    private fun shows(activity: Activity, text: String) = Screens.texts(activity).any { it.contains(text) }

    @Test
    fun purchaseReportRunsFromTheStartAndReportsNothingUnowned() {
        PlayStore.install()
        val home = Screens.home(ArrayList())
        val workManager = WorkManager.getInstance(home)
        val report = workManager.getWorkInfosForUniqueWork("billing_report_one_time").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, report.state)
        // The store connects when the user opens it; the report then runs as WorkManager runs it.
        Screens.tap(home, R.id.iv_crown)
        val store = Screens.next(home)!!
        PlayStore.waitFor("the store's prices") { shows(store, "$29.99") }
        val reported = ArrayList<Intent>()
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(home).registerReceiver(
            object : android.content.BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    reported.add(intent)
                }
            }, android.content.IntentFilter("purchaseStateChange"))
        assertEquals(androidx.work.ListenableWorker.Result.success(), runWork(report.id))
        assertEquals(emptyList<Intent>(), reported)
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("billing_report").get().single().state)
    }

    /** Runs the enqueued work's worker with its stored input on a background thread, as WorkManager's runner does. */
    private fun runWork(id: java.util.UUID): androidx.work.ListenableWorker.Result {
        val app = RuntimeEnvironment.getApplication()
        val workManager = androidx.work.impl.WorkManagerImpl.getInstance(app)
        val background = java.util.concurrent.Executors.newSingleThreadExecutor()
        val spec = background.submit(java.util.concurrent.Callable {
            workManager.workDatabase.workSpecDao().getWorkSpec(id.toString())
        }).get()
        val params = androidx.work.WorkerParameters(id, spec.input, emptyList(), androidx.work.WorkerParameters.RuntimeExtras(), 0,
            background, workManager.workTaskExecutor, workManager.configuration.workerFactory,
            androidx.work.impl.utils.WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
            androidx.work.impl.utils.WorkForegroundUpdater(workManager.processor, workManager.workTaskExecutor))
        val worker = workManager.configuration.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, params)!!
        return worker.startWork().get()
    }
}
