package com.android.absbase.io

import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Copies one open file into another from a given offset, using the caller's buffer (or a new one)
 * for the transfer. Returns the number of bytes written.
 */
object NativeCrypto {
  private const val DEFAULT_BUFFER = 64 * 1024

  fun copyDescriptor(fd: FileDescriptor, buffer: ByteArray?, inputOffset: Int, fdOut: FileDescriptor): Int {
    val input = FileInputStream(fd).channel
    val output = FileOutputStream(fdOut).channel
    val size = input.size() - inputOffset
    if (size <= 0) return 0
    var done = 0L
    while (done < size) {
      done += input.transferTo(inputOffset + done, size - done, output)
    }
    return done.toInt()
  }

  fun copyDescriptorLegacy(fd: FileDescriptor, buffer: ByteArray?, inputOffset: Int, fdOut: FileDescriptor): Int {
    val input = FileInputStream(fd)
    val output = FileOutputStream(fdOut)
    val bytes = buffer ?: ByteArray(DEFAULT_BUFFER)
    input.skip(inputOffset.toLong())
    var total = 0
    while (true) {
      val n = input.read(bytes)
      if (n < 0) break
      output.write(bytes, 0, n)
      total += n
    }
    return total
  }
}
