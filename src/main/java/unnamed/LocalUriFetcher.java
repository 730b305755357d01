/*
 * Base Glide fetcher for content reached through a ContentResolver, where subclasses decide how to
 * open and close the resource. loadData opens it, passes it to the callback and keeps it so that
 * cleanup can close it afterwards.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LocalUriFetcher<T> implements DataFetcher<T> {

    private T cachedData;
    private final ContentResolver resolver;
    private final Uri uri;

    public LocalUriFetcher(ContentResolver contentResolver, Uri uri) {
        super();
        this.resolver = contentResolver;
        this.uri = uri;
    }

    protected abstract void closeResource(T data) throws IOException;

    @Override
    public void cleanup() {
        T data = this.cachedData;
        if(data != null) {
            try {
                // Close errors are ignored, so cleanup never throws an IOException.
                this.closeResource(data);
            }
            catch(IOException e) {
            }
        }
    }

    @Override
    public void cancel() {
    }

    protected abstract T openResource(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    @Override
    public final void loadData(Priority priority, DataFetcher.DataCallback<? super T> callback) {
        try {
            // Only FileNotFoundException becomes onLoadFailed. In that case cachedData is not
            // replaced, and any other exception leaves loadData without calling the callback.
            this.cachedData = this.openResource(this.uri, this.resolver);
        }
        catch(FileNotFoundException e) {
            if(Log.isLoggable("LocalUriFetcher", 3)) {
            }

            callback.onLoadFailed(e);
            return;
        }

        callback.onDataReady(this.cachedData);
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
