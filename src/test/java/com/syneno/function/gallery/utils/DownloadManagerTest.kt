package com.syneno.function.gallery.utils

import com.kooky.DeviceStart
import com.kooky.Screens
import com.syneno.bean.PhotoInfoBean
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import kotlin.random.Random

/**
 * The vault's file rules: a file goes in encrypted and comes back byte for byte at its old place;
 * a missing file is reported as failed and leaves no entry; an entry whose vault file is gone
 * can't be restored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class DownloadManagerTest {
    private var pair: Pair<List<PhotoInfoBean>, List<PhotoInfoBean>>? = null
    private var failed: List<PhotoInfoBean>? = null

    private val pairCallback = object : PairListCallback {
        override fun onStart() {}
        override fun onPairLoaded(left: List<PhotoInfoBean>, right: List<PhotoInfoBean>) { pair = Pair(left, right) }
        override fun onDiffReady(uploadItems: List<PhotoInfoBean>, downloadItems: List<PhotoInfoBean>) { pair = Pair(uploadItems, downloadItems) }
    }

    private val loadCallback = object : LoadCallback {
        override fun onStart() {}
        override fun onSuccess() { failed = emptyList() }
        override fun onLoaded(decryptList: List<PhotoInfoBean>) { failed = decryptList }
    }

    @Before
    fun setUp() {
        PrivateGalleryManager.init()
    }

    // One test a sandbox, so no state of another test is left in the app's singletons.
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.afilegoesin"])
    fun aFileGoesInEncryptedAndComesBackWhereItWas() {
        val original = Random(7).nextBytes(5000)
        val source = File(RuntimeEnvironment.getApplication().filesDir, "note.bin").apply { writeBytes(original) }
        encrypt(source)
        assertTrue(pair!!.second.isEmpty())
        val info = PrivateGalleryManager.findPrivateFile(source.path)!!
        val vaultFile = File(info.ePath!!)
        assertFalse(vaultFile.readBytes().contentEquals(original))

        source.delete()
        val bean = PhotoInfoBean().also { PrivateGalleryManager.fillBean(it, null, source.path) }
        DownloadManager.instance.recoverFiles(listOf(bean), loadCallback, null)
        Screens.settle { failed != null }
        assertEquals(emptyList<PhotoInfoBean>(), failed)
        assertArrayEquals(original, source.readBytes())
        assertFalse(vaultFile.exists())
        assertNull(PrivateGalleryManager.findPrivateFile(source.path))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.amissingfile"])
    fun aMissingFileFailsAndAVaultFileThatIsGoneCannotBeRestored() {
        val missing = File(RuntimeEnvironment.getApplication().filesDir, "missing.jpg")
        encrypt(missing)
        assertEquals(listOf(missing.path), pair!!.second.map { it.originalPath })
        assertNull(PrivateGalleryManager.findPrivateFile(missing.path))

        val source = File(RuntimeEnvironment.getApplication().filesDir, "gone.bin").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        encrypt(source)
        val info = PrivateGalleryManager.findPrivateFile(source.path)!!
        File(info.ePath!!).delete()
        val bean = PhotoInfoBean().also { PrivateGalleryManager.fillBean(it, null, source.path) }
        DownloadManager.instance.recoverFiles(listOf(bean), loadCallback, null)
        Screens.settle { failed != null }
        assertEquals(1, failed!!.size)
        assertNotNull(PrivateGalleryManager.findPrivateFile(source.path))
    }

    private fun encrypt(file: File) {
        pair = null
        DownloadManager.instance.encryptFiles(listOf(PhotoInfoBean(file.length(), 0L, file.path, "", null)), pairCallback, null)
        Screens.settle { pair != null }
    }

}
