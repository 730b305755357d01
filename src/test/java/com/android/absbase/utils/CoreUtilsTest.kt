package com.android.absbase.utils

import com.android.absbase.io.FileCopier
import java.io.File
import java.io.StringWriter
import java.nio.file.Files
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreUtilsTest {

    @Test
    fun hashingGivesLowercaseHexAndNullForNothingToHash() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.digestString("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.digestString("abc", "SHA-1"))
        assertNull(HashUtils.digestString(""))
        assertNull(HashUtils.digestString("abc", "NO-SUCH-DIGEST"))
    }

    @Test
    fun fileCopyKeepsBytesAndRespectsOverwriteAndOffset() {
        val dir = Files.createTempDirectory("core").toFile()
        val src = File(dir, "src.bin").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        val dst = File(dir, "sub/dst.bin")
        assertTrue(FileUtils.copyFile(src.path, dst.path, false))
        assertEquals(listOf<Byte>(1, 2, 3, 4, 5), dst.readBytes().toList())

        src.writeBytes(byteArrayOf(9))
        assertFalse(FileUtils.copyFile(src.path, dst.path, false))
        assertEquals(5, dst.length())
        assertTrue(FileUtils.copyFile(src.path, dst.path, true))
        assertEquals(listOf<Byte>(9), dst.readBytes().toList())
        assertFalse(FileUtils.copyFile(File(dir, "missing").path, dst.path, true))

        src.writeBytes(byteArrayOf(1, 2, 3, 4, 5))
        val tail = File(dir, "tail.bin").apply { createNewFile() }
        assertEquals(3, FileCopier.copyFile(src.path, null, 2, tail.path))
        assertEquals(listOf<Byte>(3, 4, 5), tail.readBytes().toList())
        assertEquals(3, FileCopier.copyFileLegacy(src.path, ByteArray(2), 2, tail.path))
        assertEquals(listOf<Byte>(3, 4, 5), tail.readBytes().toList())

        assertTrue(FileUtils.delete(dir))
        assertFalse(FileUtils.exists(dir.path))
    }

    @Test
    fun textQueueWritesEverythingInOrderThroughASmallBuffer() {
        val queue = TextBufferQueue()
        assertEquals(3, queue.append("abc"))
        assertEquals(5, queue.append("de"))
        val out = StringWriter()
        queue.writeTo(out, CharArray(4))
        assertEquals("abcde", out.toString())
        queue.clear()
        assertEquals(0, queue.getLength())
        assertFalse(queue.iterator().hasNext())
    }

    @Test
    fun dateHelpersCompareCalendarDaysAndRoundTripPatterns() {
        val morning = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 0, 5, 0) }.timeInMillis
        val evening = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 23, 55, 0) }.timeInMillis
        val nextDay = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 6, 0, 1, 0) }.timeInMillis
        assertTrue(TimeUtils.isSameDay(morning, evening))
        assertFalse(TimeUtils.isSameDay(evening, nextDay))
        assertFalse(TimeUtils.isSamePeriod(-1L, morning))

        assertEquals("2024-03-05", MiscUtils.formatDate(morning, "yyyy-MM-dd"))
        assertEquals("2024-03-05", MiscUtils.formatDate(MiscUtils.toDate("2024-03-05", "yyyy-MM-dd")!!.time, "yyyy-MM-dd"))
        assertNull(MiscUtils.toDate("", "yyyy-MM-dd"))
    }
}
