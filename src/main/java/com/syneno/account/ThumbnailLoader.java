/*
 * Loads thumbnails for gallery view holders, first from a memory cache shared by all instances and
 * otherwise on a fixed thread pool. A pool task decodes a local file directly. When the file is
 * absent, it looks the path up in the cloud personal space, fetches it through DownloadManager or
 * CloudManager, copies it to the local path and then decodes it. Decoded bitmaps reach the main
 * thread as what-100 messages, and the handler applies and caches them only if the holder still
 * shows the same path. prefetch runs the fetch without decoding, and release shuts the pool down.
 */
package com.syneno.account;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.absbase.utils.FileUtils;
import com.android.absbase.utils.LimitedLinkedHashMap;
import com.syneno.bean.PhotoInfoBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.function.gallery.alumbprivate.GalleryFileConfig;
import com.syneno.function.gallery.utils.DownloadManager;
import com.syneno.function.gallery.utils.SelectionCallback;
import com.syneno.media.MediaBitmapLoader;
import com.syneno.utils.CacheKeys;
import com.syneno.utils.MediaStoreHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import unnamed.AppHelper;
import unnamed.ThumbnailAdapter;

public class ThumbnailLoader {
    /**
     * Static, so every instance shares it. The first constructor creates it, and release() on the
     * last live instance recycles and clears it for all.
     */
    private static LinkedHashMap<String, Bitmap> memoryCache;
    /**
     * Counts constructed instances not yet released; release decrements it, and only the instance
     * that brings it to zero recycles the shared cache.
     */
    private static final AtomicInteger liveInstances = new AtomicInteger();
    /**
     * Built on the main looper, so handleMessage and every holder update it makes run on the UI
     * thread, whatever thread posted the result.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                LoadResult result = (LoadResult) msg.obj;
                ThumbnailBean tag = (ThumbnailBean) result.target.getDescTag();
                Bitmap bitmap = result.bitmap;
                // A recycled or null bitmap, or a holder with no tag, is dropped and nothing is
                // cached.
                if (bitmap == null || bitmap.isRecycled() || result.target == null || tag == null) return;
                ThumbnailBean bean = result.bean;
                if (bean != null) {
                    String path = bean.getPath();
                    String tagPath = tag.getPath();
                    // Only apply the bitmap if the holder still shows the same item
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(tagPath) && path.equals(tagPath)) {
                        result.target.loadBitmap(result.bitmap);
                        // Stored under the MD5 of the path, the same key loadThumbnail reads, so
                        // the next request for this path is served without the pool.
                        memoryCache.put(CacheKeys.md5(tagPath), result.bitmap);
                    }
                }
            }
        }
    };
    /**
     * Bitmaps owned by this instance alone; release recycles and clears them whether or not it is
     * the last instance.
     */
    private HashMap<String, Bitmap> pendingBitmaps = new HashMap<>();
    /**
     * Sized from the static cpuCount, which class initialization has set before any instance
     * exists; with 8 matching cpu entries this gives 9 threads.
     */
    protected ExecutorService threadPool = Executors.newFixedThreadPool(cpuCount + 1, threadFactory);

    public ThumbnailLoader() {
        // Only the first instance creates the cache; later ones share the same map.
        if (memoryCache == null) memoryCache = new LimitedLinkedHashMap<>(56, 0.5f, true);
        liveInstances.incrementAndGet();
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EmojiIconTask #" + counter.getAndIncrement());
        }
    };

    /**
     * Falls back to 1 when the core count cannot be read, giving a two-thread pool.
     */
    private static int cpuCount = 1;

    // Count the CPU cores to size the thread pool
    static {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    // Matches cpu followed by exactly one digit, so cpu0 through cpu9 count and
                    // entries such as cpufreq do not.
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            // If the directory cannot be listed, listFiles returns null, the dereference throws,
            // and the catch keeps the default of 1.
            cpuCount = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the bean's file to fit the holder's size on the calling thread, a pool thread or a
     * download callback, then posts the result to the main-thread handler. A null decode posts
     * nothing.
     */
    final void deliverBitmap(ThumbnailAdapter.ThumbnailViewHolder holder, ThumbnailBean bean) throws IOException {
        Bitmap bitmap = MediaBitmapLoader.INSTANCE.decodeFit(bean.getPath(), bean.getQuality(), bean.getTotalCount(), holder.getWidth(), holder.getHeight());
        String message = 'b' + "itmap" + bitmap;
        if (bitmap != null) {
            // Message.obtain with the handler as target sets what to 100, the code handleMessage
            // looks for.
            final Message msg = android.os.Message.obtain(handler, 100);
            final LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            result.target = holder;
            result.bean = bean;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches or decodes one thumbnail for one holder; as an inner class it lets download
     * callbacks reach the loader through getOuter.
     */
    class CloudThumbnailTask implements Runnable {

        /**
         * Weak so a queued or long-running fetch does not keep a discarded view holder alive; run
         * stops early once it has been collected.
         */
        private final WeakReference<ThumbnailAdapter.ThumbnailViewHolder> targetRef;
        ThumbnailBean bean;


        public CloudThumbnailTask(ThumbnailAdapter.ThumbnailViewHolder holder, ThumbnailBean bean) {
            targetRef = new WeakReference<>(holder);
            this.bean = bean;
        }


        @Override
        public void run() {
            try {
                if (bean == null) return;
                ThumbnailAdapter.ThumbnailViewHolder holder;
                if ((holder = targetRef.get()) == null || bean == null) return;
                final String path = bean.getPath();
                // A local file is decoded at once; only a missing one starts a cloud lookup.
                if (!FileUtils.isFileExists(path)) {
                    final CloudManager manager;
                    GalleryFileConfig config = (manager = CloudManager.INSTANCE).findPersonalSpaceItem(path);
                    // A path with no personal space entry cannot be fetched and yields no
                    // thumbnail.
                    if (config == null)
                        return;
                    final String remotePath = config.getEPath();
                    if (TextUtils.isEmpty(remotePath)) return;
                    // When the remote path exists on disk and is synced, DownloadManager alone
                    // produces the file; otherwise the cloud transfer must run first.
                    if (FileUtils.isFileExists(remotePath) && manager.isFileSynced(remotePath)) {
                        DownloadManager.shared.download(remotePath, new SelectionCallback() {

                            @Override
                            public void onSearch(String filterStr) {
                            }

                            @Override
                            public void onClear() {

                            }

                            @Override
                            public void onRemove(PhotoInfoBean photoInfoBean) {
                                // As in FileDownloadCallback, the description holds the downloaded
                                // file, which is copied to the local path, registered with the
                                // media store and decoded into the holder.
                                String pp = photoInfoBean.getDescription();
                                if (!TextUtils.isEmpty(pp) && FileUtils.isFileExists(pp)) {
                                    try {
                                        FileUtils.copyFile(pp, path, true);
                                        boolean exist = FileUtils.isFileExists(path);
                                        if (exist) {
                                            MediaStoreHelper.insertVideoToMediaStore(AppHelper.getContext(), new File(path), null, null);
                                            getOuter().deliverBitmap(holder, bean);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, "PERSONAL_SPACE");
                    } else if (!bean.isSelected()) {
                        // Selected is set while a transfer is running (see CloudFileCallback), so
                        // this check keeps a second request for the same bean from starting
                        // another download.
                        manager.downloadFile(remotePath, new CloudFileCallback(this, remotePath, path, holder), "PERSONAL_SPACE");
                    }
                } else
                    ThumbnailLoader.this.deliverBitmap(holder, bean);
            } catch (Throwable ignored) {

            }
        }

        /**
         * Lets helper callbacks outside this class call deliverBitmap on the loader that created
         * the task.
         */
        final ThumbnailLoader getOuter() {
            return ThumbnailLoader.this;
        }
    }

    /**
     * Carries a decoded bitmap with the holder and bean it was made for, so the handler can check
     * that the holder still shows that bean.
     */
    protected class LoadResult {
        ThumbnailBean bean;
        ThumbnailAdapter.ThumbnailViewHolder target;
        Bitmap bitmap;
    }

    public void loadThumbnail(ThumbnailAdapter.ThumbnailViewHolder holder, ThumbnailBean bean) {
        holder.startShine();
        String path = bean.getPath();
        if (!TextUtils.isEmpty(path)) {
            // A cache hit loads the bitmap on the calling thread and submits nothing.
            Bitmap bitmap = memoryCache.get(CacheKeys.md5(path));
            if (bitmap != null) {
                holder.loadBitmap(bitmap);
                return;
            }
            // After release the pool is shut down, and the request is dropped instead of being
            // rejected.
            if (!threadPool.isShutdown()) {
                threadPool.submit(new CloudThumbnailTask(holder, bean));
            }
        }
    }

    /**
     * Brings a cloud file down to its local path ahead of display without decoding it; empty paths
     * and calls after release are ignored.
     */
    public void prefetch(ThumbnailBean bean) {
        String path = bean.getPath();
        if (TextUtils.isEmpty(path) || threadPool.isShutdown())
            return;
        threadPool.submit(new DownloadThumbnailTask(bean));
    }

    /**
     * Holds the bean but no holder, so it only fetches, copies and registers the file; its
     * transfer callback writes the same selected and percentage fields as CloudFileCallback.
     */
    class DownloadThumbnailTask implements Runnable {

        private ThumbnailBean bean;

        public DownloadThumbnailTask(ThumbnailBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            try {
                if (bean == null) return;
                final String path;
                // An existing local file needs no fetch.
                if (bean == null || FileUtils.isFileExists(path = bean.getPath()))
                    return;
                final CloudManager manager;
                GalleryFileConfig config = (manager = CloudManager.INSTANCE).findPersonalSpaceItem(path);
                if (config == null)
                    return;
                final String remotePath = config.getEPath();
                if (TextUtils.isEmpty(remotePath)) return;
                if (FileUtils.isFileExists(remotePath) && manager.isFileSynced(remotePath)) {
                    DownloadManager.shared.download(remotePath, new SelectionCallback() {

                        @Override
                        public void onSearch(String filterStr) {
                        }

                        @Override
                        public void onClear() {

                        }

                        @Override
                        public void onRemove(PhotoInfoBean photoInfoBean) {
                            String pp = photoInfoBean.getDescription();
                            if (!TextUtils.isEmpty(pp) && FileUtils.isFileExists(pp)) {
                                try {
                                    FileUtils.copyFile(pp, path, true);
                                    boolean exist = FileUtils.isFileExists(path);
                                    if (exist) {
                                        MediaStoreHelper.insertVideoToMediaStore(AppHelper.getContext(), new File(path), null, null);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, "PERSONAL_SPACE");
                } else if (!bean.isSelected()) {
                    // Skipped while the bean is marked selected, since a transfer for it is
                    // already under way.
                    manager.downloadFile(remotePath, new CloudManager.TransferCallback() {

                        @Override
                        public void onSuccess() {
                            bean.setSelected(false);
                            bean.setDuration(0);
                            // After the cloud transfer, the file is fetched through
                            // DownloadManager and copied to the local path, mirroring
                            // CloudFileCallback and FileDownloadCallback without the decode.
                            DownloadManager.shared.download(remotePath, new SelectionCallback() {

                                @Override
                                public void onSearch(String filterStr) {
                                }

                                @Override
                                public void onClear() {

                                }

                                @Override
                                public void onRemove(PhotoInfoBean photoInfoBean) {
                                    String pp = photoInfoBean.getDescription();
                                    if (!TextUtils.isEmpty(pp) && FileUtils.isFileExists(pp)) {
                                        try {
                                            FileUtils.copyFile(pp, path, true);
                                            boolean exist = FileUtils.isFileExists(path);
                                            if (exist) {
                                                MediaStoreHelper.insertVideoToMediaStore(AppHelper.getContext(), new File(path), null, null);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, "PERSONAL_SPACE");
                        }

                        @Override
                        public void onError(String msg) {
                            bean.setSelected(false);
                            bean.setDuration(0);
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            if (total != 0) {
                                bean.setSelected(true);
                                // Percent done: 300 of 1200 gives 25. The multiply comes first so
                                // integer division does not round every partial value to 0.
                                bean.setDuration(100 * current / total);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onStart() {
                            bean.setSelected(true);
                            bean.setDuration(1);
                        }
                    }, "PERSONAL_SPACE");
                }
            } catch (Throwable ignored) {

            }
        }
    }


    /**
     * Recycles this instance's pending bitmaps and shuts its pool down with shutdownNow, which
     * interrupts running tasks and drops queued ones.
     */
    public void release() {
        try {
            // The shutdown check stops a repeated release from counting this instance twice; only
            // the instance that takes the count to zero recycles the shared cache.
            boolean last = !threadPool.isShutdown() && liveInstances.decrementAndGet() == 0;
            for (Map.Entry<String, Bitmap> entry : pendingBitmaps.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            if (last) {
                for (Map.Entry<String, Bitmap> entry : memoryCache.entrySet()) {
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            pendingBitmaps.clear();
            // The pool shuts down after the bitmaps are recycled, so loadThumbnail and prefetch
            // submit nothing from here on.
            threadPool.shutdownNow();
            // The cleared map stays in place, so a later instance reuses it empty rather than
            // creating a new one.
            if (last) memoryCache.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
