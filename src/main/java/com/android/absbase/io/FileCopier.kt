/*
 * Opens two files by path and passes their descriptors, a caller-supplied buffer and an input
 * offset to NativeCrypto, returning its integer result. Each path method has a descriptor twin,
 * and the "Legacy" pair routes to a separate native entry point. The path methods close both
 * streams after the native call returns.
 */
package com.android.absbase.io

import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileCopier {
  /**
   * Any exception from close is swallowed, so closing the output stream still runs after the input
   * stream fails to close.
   */
  private fun closeQuietly(closeable: Closeable?) {
    try {
      closeable?.close()
    } catch (ignored: Exception) {
      /* ignore */
    }

  }

  @Throws(IOException::class)
  fun copyFile(
      inputFilePath: String,
      buffer: ByteArray?,
      inputOffset: Int,
      outputFilePath: String
  ): Int {
    val inputFile = FileInputStream(File(inputFilePath))
    // Opening the output this way creates the file, or truncates an existing one, before the
    // native call runs.
    val outputFile = FileOutputStream(File(outputFilePath))

    val result = copyDescriptor(inputFile.fd, buffer, inputOffset, outputFile.fd)

    closeQuietly(inputFile)
    closeQuietly(outputFile)

    return result
  }

  @Throws(IOException::class)
  fun copyFileLegacy(
      inputFilePath: String,
      buffer: ByteArray?,
      inputOffset: Int,
      outputFilePath: String
  ): Int {
    val inputFile = FileInputStream(File(inputFilePath))
    val outputFile = FileOutputStream(File(outputFilePath))

    val result = copyDescriptorLegacy(inputFile.fd, buffer, inputOffset, outputFile.fd)

    closeQuietly(inputFile)
    closeQuietly(outputFile)

    return result
  }

  fun copyDescriptor(
      fd: FileDescriptor,
      buffer: ByteArray?,
      inputOffset: Int,
      fdOut: FileDescriptor
  ): Int {
    return NativeCrypto.copyDescriptor(fd, buffer, inputOffset, fdOut)
  }

  fun copyDescriptorLegacy(
      fd: FileDescriptor,
      buffer: ByteArray?,
      inputOffset: Int,
      fdOut: FileDescriptor
  ): Int {
    return NativeCrypto.copyDescriptorLegacy(fd, buffer, inputOffset, fdOut)
  }
}
