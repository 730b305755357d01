/*
 * Describes a writable file target with positioned writes, flushing, truncation and closing. Its
 * Factory opens an instance from a Context, a Uri and flags, and separately answers isSupported.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface FileSink {

  interface Factory {
    boolean isSupported();
    FileSink open(Context context, Uri uri, int flags) throws FileNotFoundException;
  }

  /**
   * Write Data.
   */
  void write(byte[] buffer, int offset, int length) throws IOException;

  void flush() throws IOException;

  /**
   * Seek to {@code pos}.
   */
  void seek(long pos) throws IOException;

  /**
   * Truncate File.
   */
  void truncate(long cutOff) throws IOException;

  void close() throws IOException;
}
