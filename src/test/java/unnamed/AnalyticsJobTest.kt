package unnamed

import android.content.Context
import com.android.absbase.service.JobAssignmentService
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import java.util.concurrent.CopyOnWriteArrayList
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

/** Sees what the program's analytics proxies see, beside the Firebase proxy: join it with [probe]. */
internal class AnalyticsProbe : AnalyticsDispatcher.AnalyticsProxy(AnalyticsDispatcher.AnalyticsProxy.ProxyOptions(false)) {
    val events = CopyOnWriteArrayList<Pair<String?, Map<String, String>>>()
    override fun getName() = "probe"
    override fun init(context: Context) {}
    override fun getTag() = "probe"
    override fun logEvent(event: String?, attributes: Map<String, String>) {
        events.add(event to attributes)
    }

    companion object {
        fun probe(): AnalyticsProbe = AnalyticsProbe().also { AnalyticsDispatcher.init(RuntimeEnvironment.getApplication(), it) }
    }
}

/**
 * Job 36 from the program's start: events, the statistics queue and remote config. The hosts the
 * code names resolve to this machine (src/test/resources/hosts), where nothing answers.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class AnalyticsJobTest {

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.nanoTime() + 120_000_000_000L
        while (!check()) {
            if (System.nanoTime() > end) throw AssertionError("never: $what")
            Thread.sleep(100)
        }
    }

    @Test
    fun homeEventsReachTheProxiesAndTheStatisticsQueueKeepsTheStartWhileRemoteValuesStayTheDefaults() {
        val home = Screens.home(ArrayList())
        val events = AnalyticsProbe.probe().events
        Screens.tap(home, R.id.btn_fun_edit)
        assertTrue(events.toString(), events.contains("iab_main_click" to mapOf("click" to "1", "button" to "main")))

        // StatisticsReporter queued the device info (whose upload found no server), the install
        // referrer's attribution (the referrer service is unavailable here) and the app's open.
        waitFor("device, attribution and open entries in the statistics queue") {
            val types = StatisticsDatabase.loadAllEntries().orEmpty().map { it.protocol % 10000 }
            types.containsAll(listOf(1, 2, 3))
        }

        // The start started the job service; its run refreshes the remote config through
        // RemoteConfigManager's RefreshJob, and no config server answers.
        val app = RuntimeEnvironment.getApplication()
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == JobAssignmentService::class.java.name }
        Robolectric.buildService(JobAssignmentService::class.java, start).create().startCommand(0, 1)
        val jobs = JobAssignmentService::class.java.getDeclaredField("jobs").apply { isAccessible = true }.get(null) as List<*>
        val refresh = jobs.filterIsInstance<RemoteConfigManager.RefreshJob>().single()
        waitFor("the refresh job's run") { !refresh.shouldRun() }

        // No config was served: the code's defaults are read.
        assertTrue(FirebaseRemoteConfigManager.getBoolean("splash_back"))
        assertEquals(Pair(false, "not switch"), FunAdInterstitialManager.checkShowCondition())
    }
}
