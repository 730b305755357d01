/*
 * Static helpers that load images into ImageViews or callbacks through Glide, and keep two bitmap
 * caches of their own. URL loads go through loadWithOptions or build a Glide request directly.
 * preloadWithCallback records callbacks by URL in a shared list, which notifyCallbacks drains when
 * a load ends. Filter previews are rendered with GPUImage and kept in bitmapCache by filter
 * package name. Video thumbnails whose frame count is not 1 are decoded by MediaBitmapDecoder and
 * kept in softBitmapCache by bean name. loadThumbnail loads at once and then asks CloudManager for
 * a transfer whose listener runs loadThumbnailBitmap again.
 */
package com.syneno.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.absbase.utils.DeviceUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.syneno.bean.ThumbnailBean;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.media.MediaBitmapDecoder;
import com.syneno.media.MediaTypeUtils;
import com.syneno.utils.AsyncTask;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import me.xiaopan.sketch.Sketch;

import unnamed.AppHelper;
import unnamed.FilterPackageIds;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoader {

    /**
     * Holds pending preloadWithCallback registrations, one entry per call with a non-null
     * callback, and several entries may share a URL. Copy-on-write lets notifyCallbacks remove
     * entries while it iterates.
     */
    public static CopyOnWriteArrayList<CallbackEntry> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Holds filter previews keyed by FilterBean package name, held by strong references. Nothing
     * in this class removes entries, and every read and write here locks on the map itself.
     */
    public static HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Holds video thumbnails keyed by bean name. The collector may clear a soft reference under
     * memory pressure, so a hit can still yield null and force a new decode.
     */
    public static HashMap<String, SoftReference<Bitmap>> softBitmapCache = new HashMap<>();


    /**
     * The result is a Bitmap from the preload, filter and video paths, a Drawable from loadImage,
     * and null on failure.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Holds the callback weakly, so a pending preload does not keep it alive; a cleared reference
     * is dropped by notifyCallbacks without a call.
     */
    private static class CallbackEntry {
        String key;
        WeakReference<ResultCallback> callbackRef;

        public CallbackEntry(String key, ResultCallback callback) {
            this.key = key;
            this.callbackRef = new WeakReference<>(callback);
        }
    }


    //load image
    public static void load(String tag, int placeHolder, ImageView imageView, Priority priority) {
        // Integer.MIN_VALUE for both sides is Glide's Target.SIZE_ORIGINAL, so override asks for
        // the source dimensions instead of the view's.
        loadWithOptions(tag, placeHolder, imageView, priority, null, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static void loadSimple(String tag, ImageView imageView) {
        // The -1 placeholder reaches loadWithOptions through loadWithLowPriority and load, with
        // Priority.LOW, original size and a null listener.
        loadWithLowPriority(tag, -1, imageView);
    }

    public static void loadWithLowPriority(String tag, int placeHolder, ImageView imageView) {
        load(tag, placeHolder, imageView, Priority.LOW);
    }

    public static void loadWithListener(String url, int placeholder, ImageView imageView, Priority priority, com.bumptech.glide.request.RequestListener listener) {
        // Uses Glide.with and asBitmap, so the listener receives a Bitmap, unlike loadWithOptions,
        // whose request decodes to a Drawable.
        com.bumptech.glide.Glide.with(AppHelper.getContext())
                .asBitmap()
                .load(url)
                .priority(priority)
                .placeholder(placeholder)
                .listener(listener)
                .into(imageView);
    }

    public static void loadWithDefaultPriority(String url, int placeholder, ImageView imageView, int width, int height) {
        // Priority is fixed at Priority.LOW, and width and height go to override unchanged.
        loadWithSize(url, placeholder, imageView, Priority.LOW, width, height);
    }

    public static void loadWithSize(String url, int placeholder, ImageView imageView, Priority priority, int width, int height) {
        loadWithOptions(url, placeholder, imageView, priority, null, width, height);
    }

    /**
     * Like loadWithListener with a size added.
     */
    public static void loadWithSizeAndPriority(String url, int placeholder, ImageView imageView, Priority priority, com.bumptech.glide.request.RequestListener listener, int width, int height, int senderId) {
        com.bumptech.glide.Glide.with(AppHelper.getContext())
                .asBitmap()
                .load(url)
                .override(width, height)
                .priority(priority)
                .placeholder(placeholder)
                .listener(listener)
                .into(imageView);
    }

    public static void loadWithOptions(String url, int placeholder, ImageView imageView, Priority priority, com.bumptech.glide.request.RequestListener listener, int width, int height) {
        // GlideManagers.with returns a GlideRequestManager, so load(url) yields a
        // GlideRequest<Drawable> that starts from the defaults GlideAPPModule installs.
        GlideManagers.with(AppHelper.getContext())
                .load(url)
                .override(width, height)
                .priority(priority)
                .placeholder(placeholder)
                .listener(listener)
                .into(imageView);
    }

    /**
     * Empties the collection reached through Sketch, then calls clearMemory on the Glide instance.
     * bitmapCache and softBitmapCache are not touched.
     */
    public static void clearMemory() {
        Sketch.with(AppHelper.getContext()).getConfiguration().getMemoryCache().clear();
        GlideManagers.getGlide(AppHelper.getContext()).clearMemory();
    }

    public static void onTrimMemory(int level) {
        Sketch.with(AppHelper.getContext()).getConfiguration().getMemoryCache().clear();
        // Unlike clearMemory, Glide receives the trim level and decides how much to release, while
        // the Sketch collection is emptied in full at any level.
        GlideManagers.getGlide(AppHelper.getContext()).onTrimMemory(level);
    }

    public static void clearAll() {
        // Only memory is cleared, through clearMemory with nothing added.
        clearMemory();
    }

    /**
     * The callback gets the Bitmap from onResourceReady, or null when onLoadFailed is called. An exception while building
     * the request is dropped, and the callback then gets null.
     */
    public static void preloadBitmap(Context context, String url, ResultCallback callback) {
        try {
            GlideManagers.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // With a null callback the load still runs and its result is
                            // discarded.
                            if (callback != null) {
                                callback.onResult(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    public static void preloadWithCallback(Context context, String url, ResultCallback callback) {
        try {
            if (callback != null) {
                // Registration comes before the request, so a completion delivered during into()
                // still finds the entry. With a null callback nothing is registered, but the load
                // still runs.
                callbacks.add(new CallbackEntry(url, callback));
            }

            GlideManagers.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // Notifies every waiting entry for this URL, not only this call's. Two
                            // preloads of the same URL register two entries; the first load to
                            // finish invokes and removes both, and the second finds nothing left.
                            notifyCallbacks(url, resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            notifyCallbacks(url, null);
                        }
                    });
        } catch (Exception e) {
            // On an exception the callback is not called, and an entry added above stays in
            // callbacks until a later load of the same URL finishes.
            e.printStackTrace();
        }
    }

    private static void notifyCallbacks(String url, Bitmap bitmap) {
        // The loop walks the snapshot taken when it starts, so removing during the loop neither
        // throws nor skips entries.
        for (CallbackEntry entry : callbacks) {
            if (entry.key.equals(url)) {
                ResultCallback callback = entry.callbackRef.get();
                // The entry is removed whether or not its callback is still reachable, so entries
                // for collected callbacks do not build up.
                callbacks.remove(entry);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        }
    }


    public static void loadFilterPreview(Context context, final FilterBean filter, final Bitmap sourceBitmap, final ImageView view, final ResultCallback callback) {
        Bitmap cachedPreview;
        synchronized (bitmapCache) {
            // On a hit, the view and callback are updated before this method returns, with no
            // rendering.
            cachedPreview = bitmapCache.get(filter.getPackageName());
        }
        if (cachedPreview != null) {
            Bitmap bitmap = cachedPreview;
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
                return;
            }
        }

        // The filter and GPUImage are created before the task starts; the filter is set and
        // applied inside doInBackground.
        final GPUImageFilter outputFilter = FilterPackageIds.createFilter(context, filter);
        final GPUImage outputGPUImage = new GPUImage(context);

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                outputGPUImage.setFilter(outputFilter);
                Bitmap bitmap = outputGPUImage.getBitmapWithFilterApplied(sourceBitmap);
                // A null render is not cached, so the next call for the same package renders
                // again.
                if (bitmap != null) {
                    synchronized (bitmapCache) {
                        // Two misses for the same package both render, and the later put replaces
                        // the earlier bitmap.
                        bitmapCache.put(filter.getPackageName(), bitmap);
                    }
                }

                return bitmap;
            }

            @Override
            protected void onCancelled(Bitmap bitmap) {
                super.onCancelled(bitmap);

                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
    }

    public static void loadThumbnail(Activity context, final ThumbnailBean bean, final int errorPlaceHolder, final ImageView view, final ResultCallback callback) {
        final String path = bean.getDescription();
        // An empty or null description returns before any load or transfer starts.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The first load runs before the transfer is requested, so the view is filled from what is
        // available now.
        loadThumbnailBitmap(context, bean, errorPlaceHolder, view, callback);

        // reload the thumbnail once the cloud transfer finishes or fails
        CloudManager.INSTANCE.downloadFile(path, new ThumbnailCloudListener(path, context, bean, errorPlaceHolder, view, callback), null);
    }


    public static void loadThumbnailBitmap(final Activity context, final ThumbnailBean bean, final int errorPlaceHolder, final ImageView view, final ResultCallback callback) {
        // A QUALITY_VIDEO bean whose frame count is not 1 is decoded here and cached. A frame
        // count of 1, or any other quality, goes to loadImage with bean.getTag() as the Glide
        // model.
        if (bean.getQuality() == MediaTypeUtils.QUALITY_VIDEO && bean.getFrameCount() != 1) {
            SoftReference<Bitmap> cachedRef;
            synchronized (softBitmapCache) {
                cachedRef = softBitmapCache.get(bean.getName());
            }
            if (cachedRef != null) {
                Bitmap cached = cachedRef.get();
                // A soft reference the collector has cleared yields null and falls through to a
                // fresh decode.
                if (cached != null) {
                    view.setImageBitmap(cached);
                    if (callback != null) {
                        callback.onResult(cached);
                    }
                    return;
                }
            }

            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = MediaBitmapDecoder.getInstance().getVideoThumbnailCompat(bean.getName(), DeviceUtils.dpToPxInt(300.0F));
                    // Only non-null decodes are cached, so a failed decode is retried on the next
                    // call.
                    if (bitmap != null) {
                        synchronized (softBitmapCache) {
                            softBitmapCache.put(bean.getName(), new SoftReference<Bitmap>(bitmap));
                        }
                    }
                    return bitmap;
                }

                @Override
                protected void onCancelled(Bitmap bitmap) {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                        if (callback != null) {
                            callback.onResult(bitmap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
        } else {
            // errorPlaceHolder is passed on and ends up as Glide's placeholder, not its error
            // drawable.
            loadImage(context, bean.getTag(), errorPlaceHolder, view, callback);
        }
    }


    public static void loadImage(Activity context, String path, int errorPlaceholder, final ImageView view, final ResultCallback callback) {
        try {
            // GlideManagers.with(Activity) ties the request to that activity's lifecycle, so it is
            // paused and cleared along with it.
            GlideManagers.with(context)
                    .load(path)
                    .placeholder(errorPlaceholder)
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (callback != null) {
                                callback.onResult(resource);
                            }
                            // Returning false lets Glide still set the resource into the view; the
                            // callback only observes it.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            // Returning false leaves the failure display to Glide's target as
                            // usual.
                            return false;
                        }
                    })
                    .into(view);
        } catch (Exception e) {

        }
    }

    public static void loadImageSimple(Activity context, String path, int errorPlaceholder, final ImageView view) {
        // loadImage checks callback for null before each use, so passing null is allowed.
        loadImage(context, path, errorPlaceholder, view, null);
    }

}
