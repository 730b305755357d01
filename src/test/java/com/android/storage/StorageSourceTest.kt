package com.android.storage

import android.net.Uri
import com.android.storage.ui.LoginException
import com.google.firebase.auth.FirebaseAuth
import com.kooky.DeviceStart
import com.kooky.Screens
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import kotlin.random.Random

/**
 * Remote storage rules: nothing without a signed-in user; a file uploaded under the user's folder
 * comes back byte for byte; one task per remote file at a time; a deleted file can't be downloaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class StorageSourceTest {

    private class Recorder : UriTaskListener, ProgressListener {
        val events = ArrayList<String>()
        override fun onSucceeded(task: StorageTask) { events.add("succeeded") }
        override fun onCancelled(task: StorageTask) { events.add("cancelled") }
        override fun onError(task: StorageTask, err: String) { events.add("error:$err") }
        override fun onException(task: StorageTask, err: Exception) { events.add("exception") }
        override fun onStarted(task: StorageTask) {}
        override fun onFinished(task: StorageTask) { events.add("finished") }
        override fun onUriProgress(task: StorageTask, uri: Uri?, size: Long?) {}
        override fun onSizeChanged(task: StorageTask, oldSize: Long?, newSize: Long?) {}
        override fun onProgress(task: StorageTask, progress: Long) {}
    }

    // One test a sandbox: the application starts once per sandbox (see GalleryJobsTest).
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.afilegoesup"])
    fun aFileGoesUpUnderTheUserAndComesBackUntilDeleted() {
        FirebaseAuth.getInstance().signOut()
        try {
            StorageSource.fromPath("files/a", null)
            throw AssertionError("no LoginException")
        } catch (expected: LoginException) {
        }
        FirebaseAuth.getInstance().signInWithEmail("store@b.c", "store")
        val dir = RuntimeEnvironment.getApplication().filesDir
        val bytes = Random(3).nextBytes(20000)
        val local = File(dir, "up.bin").apply { writeBytes(bytes) }

        val source = StorageSource.fromPath("files/up", null)
        assertTrue(source.path, source.path.contains("store@b.c"))
        val upload = Recorder()
        val second = Recorder()
        source.upload(Uri.fromFile(local), null, upload)
        StorageSource.fromPath("files/up", null).upload(Uri.fromFile(local), null, second)
        assertEquals("error:task processing", second.events.first())
        settle { "succeeded" in upload.events }

        val back = File(dir, "back.bin")
        val download = Recorder()
        StorageSource.fromPath("files/up", null).download(back, download)
        settle { "succeeded" in download.events }
        assertArrayEquals(bytes, back.readBytes())

        val delete = Recorder()
        StorageSource.fromPath("files/up", null).sync(delete)
        settle { "succeeded" in delete.events }
        val again = Recorder()
        StorageSource.fromPath("files/up", null).download(File(dir, "again.bin"), again)
        settle { again.events.any { it.startsWith("error") || it == "exception" } }
        assertTrue(again.events.toString(), "succeeded" !in again.events)
    }

    private fun settle(done: () -> Boolean) {
        for (i in 0 until 100) {
            Screens.idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }
}
