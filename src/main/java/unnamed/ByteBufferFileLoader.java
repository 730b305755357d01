/*
 * A Glide model loader that turns a File into a ByteBuffer holding the file's whole contents, read
 * through ByteBufferUtil.fromFile. buildLoadData pairs a cache key built from the file with a
 * fetcher for that file. The fetcher reads on the thread that calls loadData and reports either
 * onDataReady or onLoadFailed. The nested factory returns a new loader on each transform call and
 * keeps no state.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Loads {@link ByteBuffer}s from {@link File}s.
 */
public class ByteBufferFileLoader implements ModelLoader<File, ByteBuffer> {
	private static final String TAG = "ByteBufferFileLoader";

	@Override
	public LoadData<ByteBuffer> buildLoadData(File file, int width, int height, Options options) {
		// The File itself is the cache key, so two File objects with equal paths share cached
		// results.
		return new LoadData<>(
				new ObjectKey(file), new ByteBufferFetcher(file));
	}

	@Override
	public boolean handles(File o) {
		// Every file is accepted here, so a missing or unreadable file only shows up as a failure
		// in loadData.
		return true;
	}

	/** Factory for producing ByteBufferFileLoaders from Files. */
	public static class ByteBufferFileLoaderFactory implements Transformer<File, ByteBuffer> {

		@Override
		public ModelLoader<File, ByteBuffer> transform(MultiModelLoaderFactory multiFactory) {
			return new ByteBufferFileLoader();
		}

		@Override
		public void release() { }
	}

	private static final class ByteBufferFetcher implements DataFetcher<ByteBuffer> {
		private final File file;

		ByteBufferFetcher(File file) {
			this.file = file;
		}

		/**
		 * There is nothing to release or stop, so cleanup and cancel do nothing and a read that
		 * has started runs to the end.
		 */
		@Override
		public void cleanup() { }

		@Override
		public void cancel() { }

		@Override
		public Class<ByteBuffer> getDataClass() {
			return ByteBuffer.class;
		}

		@Override
		public DataSource getDataSource() {
			return DataSource.LOCAL;
		}

		@Override
		public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
			ByteBuffer result;
			try {
				result = ByteBufferUtil.fromFile(file);
			} catch (IOException e) {
				Log.isLoggable(TAG, Log.DEBUG);
				// The return keeps onDataReady from also being called after a failure.
				callback.onLoadFailed(e);
				return;
			}

			callback.onDataReady(result);
		}
	}
}
