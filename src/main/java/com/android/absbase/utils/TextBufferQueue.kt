/*
 * Queues strings without locks and keeps a running character count, then writes them to a Writer
 * through a char buffer that the caller supplies. writeTo only reads the queue, so the same text
 * can be written again until clear().
 */
package com.android.absbase.utils

import java.io.IOException
import java.io.Writer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class TextBufferQueue : Iterable<String> {
    private val bufferQueue: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue<String>()
    private val totalLength: AtomicInteger = AtomicInteger(0)

    fun getLength(): Int = totalLength.get()

    fun append(str: String): Int {
        val length: Int = str.length
        bufferQueue.add(str)
        // Returns the new total: appending "ab" and then "cde" returns 2 and then 5.
        return totalLength.addAndGet(length)
    }

    fun clear() {
        bufferQueue.clear()
        totalLength.set(0)
    }

    @Throws(IOException::class)
    fun writeTo(writer: Writer?, array: CharArray?) {
        // A null writer, or a null or empty buffer, writes nothing and does not flush.
        if (writer == null || array == null || array.isEmpty()) return
        val size: Int = array.size
        try {
            var haveWrite = 0
            var needWrite = size
            for (str: String in this) {
                var needCopy: Int = str.length
                var startAt = 0
                // The buffer is written each time it fills: with size 4, "abc" then "defgh" writes
                // "abcd" then "efgh", leaving no tail.
                while (needCopy > 0) {
                    val copied: Int = if (needWrite > needCopy) needCopy else needWrite
                    str.toCharArray(array, haveWrite, startAt, startAt + copied)
                    startAt += copied
                    needCopy -= copied
                    haveWrite += copied
                    needWrite -= copied
                    if (needWrite == 0) {
                        writer.write(array, 0, size)
                        needWrite = size
                        haveWrite = 0
                    }
                }
            }
            if (haveWrite > 0) {
                writer.write(array, 0, haveWrite)
            }
            writer.flush()
        } catch (ioe: Exception) {
            // Write errors are printed, and I/O errors are rethrown. The queue is never cleared by writing.
            ioe.printStackTrace()
            if (ioe is IOException) throw ioe
        }
    }

    /**
     * The queue's weakly consistent iterator; removing through it does not lower getLength().
     */
    override fun iterator(): MutableIterator<String> {
        return bufferQueue.iterator()
    }
}
