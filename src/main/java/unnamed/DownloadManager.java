package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fetches files over HTTP on a small pool of threads, one download per url at a time. The file
 * is written under a temporary name and renamed when complete, so a file that exists is whole.
 * Listeners are called on the main thread, as the views they update need.
 */
public class DownloadManager {
    public static final DownloadManager instance = new DownloadManager();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Map<String, DownloadState.Status> states = new ConcurrentHashMap<>();
    private final Map<String, Future<?>> running = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void enqueue(DownloadTask task) {
        start(task);
    }

    public void startTask(DownloadTask task) {
        start(task);
    }

    /**
     * Starts the task unless a download of the same url is running.
     */
    public void start(final DownloadTask task) {
        if (task == null || task.getUrl() == null) {
            return;
        }
        if (getState(task.getUrl()) == DownloadState.Status.DOWNLOADING) {
            return;
        }
        states.put(task.getUrl(), DownloadState.Status.DOWNLOADING);
        running.put(task.getKey(), executor.submit(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }));
    }

    public DownloadState.Status getState(String url) {
        DownloadState.Status status = url == null ? null : states.get(url);
        return status == null ? DownloadState.Status.IDLE : status;
    }

    /** Stops the download with this key, if it runs. */
    public void remove(String key) {
        Future<?> future = key == null ? null : running.remove(key);
        if (future != null) {
            future.cancel(true);
        }
        if (key != null && getState(key) == DownloadState.Status.DOWNLOADING) {
            states.remove(key);
        }
    }

    public void cancelAll() {
        for (String key : running.keySet()) {
            remove(key);
        }
    }

    private void download(DownloadTask task) {
        DownloadListener listener = task.getListener();
        File dir = new File(task.getDir());
        File target = new File(dir, task.getFileName());
        File partial = new File(dir, task.getFileName() + ".part");
        HttpURLConnection connection = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            if (listener != null) {
                tell(() -> listener.onStart());
            }
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            long total = connection.getContentLengthLong();
            if (listener instanceof DownloadCallback) {
                tell(() -> ((DownloadCallback) listener).onFileSize(total));
            }
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        final long sofar = done;
                        tell(() -> listener.onProgress(sofar, total));
                    }
                }
            }
            if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            states.put(task.getUrl(), DownloadState.Status.COMPLETED);
            running.remove(task.getKey());
            if (listener != null) {
                tell(() -> listener.onTaskCompleted(new DownloadTarget(task.getUrl(), task.getDir(), task.getFileName())));
            }
        } catch (Exception e) {
            if (!Thread.currentThread().isInterrupted()) {
                // a removed download leaves the state and file to any download started after it
                partial.delete();
                states.put(task.getUrl(), DownloadState.Status.FAILED);
                running.remove(task.getKey());
            }
            if (listener != null) {
                tell(() -> listener.onError(e));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void tell(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
