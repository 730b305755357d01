package unnamed

import android.content.Context
import android.content.Intent
import com.android.absbase.service.JobAssignmentService
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/** Sees what the program's analytics proxies see, beside the Firebase proxy: join it with [probe]. */
internal class AnalyticsProbe : Analytics2.AnalyticsProxy(Analytics2.AnalyticsProxy.ProxyOptions(false)) {
    val events = CopyOnWriteArrayList<Pair<String?, Map<String, String>>>()
    override fun getName() = "probe"
    override fun init(context: Context) {}
    override fun getTag() = "probe"
    override fun logEvent(event: String?, attributes: Map<String, String>) {
        events.add(event to attributes)
    }

    companion object {
        fun probe(): AnalyticsProbe = AnalyticsProbe().also { Analytics2.init(RuntimeEnvironment.getApplication(), it) }
    }
}

/**
 * Job 36 from the program's start: events, the statistics queue, remote config and its refresh.
 * The hosts the code names resolve to this machine (src/test/resources/hosts), where nothing
 * answers unless the test listens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class AnalyticsJobTest {

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000L
        while (!check()) {
            if (System.nanoTime() > end) throw AssertionError("never: $what")
            Thread.sleep(100)
        }
    }

    @Test
    fun homeEventsReachTheProxiesTheStatisticsQueueKeepsTheStartAndRefreshJobAsksTheConfigHost() {
        val home = Screens.home(ArrayList())
        val events = AnalyticsProbe.probe().events
        Screens.tap(home, R.id.btn_fun_edit)
        assertTrue(events.toString(), events.contains("iab_main_click" to mapOf("click" to "1", "button" to "main")))

        // StatisticsReporter queued the app's open and the device info (whose upload found no server).
        waitFor("open and device entries in the statistics queue") {
            val types = StatisticsDatabase.loadAllEntries().orEmpty().map { it.protocol % 10000 }
            types.contains(1) && types.contains(3)
        }

        // No config was served: the code's defaults are read.
        assertTrue(RemoteConfigManager2.getBoolean("splash_back"))
        assertEquals(Pair(false, "not switch"), FunAdInterstitialManager.checkShowCondition())

        // The scheduler service (started by the config manager and its alarm) runs its RefreshJob, whose refresh asks
        // the config host (here: this machine) once its 8-hour update interval has passed.
        ServerSocket().use { server ->
            server.reuseAddress = true
            server.bind(InetSocketAddress("127.0.0.1", 12345))
            server.soTimeout = 20_000
            ShadowSystemClock.advanceBy(Duration.ofHours(9))
            val app = RuntimeEnvironment.getApplication()
            Robolectric.buildService(JobAssignmentService::class.java, Intent(app, JobAssignmentService::class.java))
                .create().startCommand(0, 1)
            server.accept().use { assertTrue(it.getInputStream().read() >= 0) }
        }
    }
}
