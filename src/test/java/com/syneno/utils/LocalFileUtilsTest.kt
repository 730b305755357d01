package com.syneno.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalFileUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun copyKeepsAnExistingTargetUnlessOverwriting() {
        val src = tmp.newFile("a.txt").apply { writeText("new") }
        val dst = File(tmp.root, "out/a.txt").apply { parentFile!!.mkdirs(); writeText("old") }
        LocalFileUtils.copyFile(src, dst, false)
        assertEquals("old", dst.readText())
        LocalFileUtils.copyFile(src, dst, true)
        assertEquals("new", dst.readText())
        assertFalse(LocalFileUtils.copyFile(File(tmp.root, "missing"), dst))
    }

    @Test
    fun copyToDirPutsTheFileIntoAFolderOrAtAPath() {
        val src = tmp.newFile("font.ttf").apply { writeText("ttf") }
        val dir = tmp.newFolder("fonts")
        assertEquals(File(dir, "font.ttf"), LocalFileUtils.copyToDir(src.path, dir.path))
        val target = File(tmp.root, "conf/config.json")
        LocalFileUtils.copyToDir(src.path, target.path)
        assertEquals("ttf", target.readText())
    }

    @Test
    fun moveReplacesTheTargetAndUnzipReturnsTheFirstFile() {
        val temp = tmp.newFile("download.tmp").apply { writeText("theme") }
        val path = File(tmp.root, "effects/theme.zip").apply { parentFile!!.mkdirs(); writeText("stale") }
        assertTrue(LocalFileUtils.move(temp, path, true))
        assertFalse(temp.exists())
        assertEquals("theme", path.readText())

        val zip = File(tmp.root, "pack.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("pack/"))
            it.putNextEntry(ZipEntry("pack/config.json"))
            it.write("{}".toByteArray())
        }
        val first = LocalFileUtils.unzip(zip.path, File(tmp.root, "unzip").path)
        assertEquals(File(tmp.root, "unzip/pack/config.json").path, first)
        assertEquals("{}", LocalFileUtils.readFile(first))
    }

    @Test
    fun fileNamesComeFromTheUrlPath() {
        assertEquals("b.zip", LocalFileUtils.getFileName("https://h/a/b.zip?x=1"))
        assertEquals("", LocalFileUtils.fileNameOf(null))
    }
}
