package com.amazon.device.ads;

import java.io.File;

/**
 * FileHandlerFactory is a collection of methods that create file handles and output handlers on
 * File objects.
 */
interface FileHandlerFactory {
  /**
   * Three routes to a file: by internal path alone, from an already resolved File, or under a
   * caller-supplied storage directory.
   */
  public FileOutputHandler getOutputHandler(String internalFilepath);

  public FileHandle openFile(File file, String internalFilepath);

  public FileOutputHandler createOutputHandler(File internalStorageDir, String internalFilepath);
}
