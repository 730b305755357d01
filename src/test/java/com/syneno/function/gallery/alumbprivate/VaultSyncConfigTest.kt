package com.syneno.function.gallery.alumbprivate

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.android.storage.RemoteStorage
import com.android.storage.StorageTask
import com.android.storage.UploadMetadata
import com.android.storage.UriTaskListener
import com.android.storage.config.FileConfig
import com.android.storage.config.SyncConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Jobs 19 and 20: the vault album and the uploaded files travel in the synced config's text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VaultSyncConfigTest {

    @Test
    fun vaultAlbumAndUploadedFilesSurviveTheSyncedConfigText() {
        SyncConfig.register("privatealumb", PrivateAlbum.loader)
        val config = SyncConfig()
        val album = PrivateAlbum.create("2580")
        album.files.add(MediaFileInfo.create("Camera", "/sdcard/DCIM/a.jpg", "/vault/a.enc", "/vault/a.n", "/vault/a.t", 300L))
        assertTrue(config.putExtra("privatealumb", album))
        assertFalse(config.putExtra("unregistered", album))

        config.upsertFileConfig(FileConfig().apply { path = "u/a.enc"; fileSize = 300 })
        // A thumbnail marked needCalculateSize does not count toward the used space.
        config.upsertFileConfig(FileConfig().apply { path = "u/a.t"; fileSize = 20; needCalculateSize = true })
        // Uploading the same remote path again replaces the entry.
        config.upsertFileConfig(FileConfig().apply { path = "u/a.enc"; fileSize = 320 })
        assertEquals(320L, config.storage.used)

        val restored = SyncConfig().fromJson(JSONObject(config.toJson().toString()))
        assertEquals(listOf("u/a.enc", "u/a.t"), restored.getFiles().map { it.path })
        assertEquals(320L, restored.storage.used)
        val restoredAlbum = restored.getExtra("privatealumb") as PrivateAlbum
        assertEquals("2580", restoredAlbum.password)
        assertEquals("/vault/a.enc", restoredAlbum.files.single().ePath)
        assertEquals("a.jpg", restoredAlbum.files.single().fileName)
    }

    /** The config kept as the last synced one is a copy: the vault's entries keep their times and stay apart. */
    @Test
    fun aCopiedConfigKeepsTheVaultEntriesApartWithTheirTimes() {
        SyncConfig.register("privatealumb", PrivateAlbum.loader)
        val config = SyncConfig()
        val album = PrivateAlbum.create("2580")
        album.files.add(MediaFileInfo.create("Camera", "/sdcard/DCIM/a.jpg", "/vault/a.enc", "/vault/a.n", "/vault/a.t", 300L).apply { createTime = 1700000000000L })
        config.putExtra("privatealumb", album)

        val copied = (config.copy().getExtra("privatealumb") as PrivateAlbum).files
        assertEquals(1700000000000L, copied.single().createTime)
        copied.clear()
        assertEquals(listOf("/vault/a.enc"), album.files.map { it.ePath })
    }

    /**
     * A backed-up vault file reports the bytes it sent, the size its file config is stored with,
     * and is stored with the content type it was uploaded with.
     */
    @Test
    fun anUploadReportsTheBytesItSent() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "a.enc").apply { writeBytes(ByteArray(300)) }
        var sent: Long? = null
        val remotePath = "u/${System.nanoTime()}.enc"
        RemoteStorage("files/vault@b.c", remotePath).upload(Uri.fromFile(file), UploadMetadata("application/octet-stream"), object : UriTaskListener {
            override fun onUriProgress(task: StorageTask, uri: Uri?, size: Long?) { sent = size }
            override fun onSizeChanged(task: StorageTask, oldSize: Long?, newSize: Long?) {}
            override fun onSucceeded(task: StorageTask) {}
            override fun onCancelled(task: StorageTask) {}
            override fun onError(task: StorageTask, err: String) {}
            override fun onException(task: StorageTask, err: Exception) {}
            override fun onStarted(task: StorageTask) {}
            override fun onFinished(task: StorageTask) {}
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (sent == null && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(300L, sent)
        val store = System.getProperty("firebase.storage.dir", File(System.getProperty("java.io.tmpdir"), "firebase-storage").path)
        assertEquals("application/octet-stream", File(store, ".metadata/files/vault@b.c/$remotePath").readText())
    }
}
