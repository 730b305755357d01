package com.syneno.function.gallery.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.utils.DownloadManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One square cell of a gallery row: the thumbnail of a photo or video, its selection number or
 * check mark, and the length of a video. Thumbnails are decoded off the main thread and cached; a
 * vault item (its description names an encrypted thumbnail) is decrypted first.
 */
public class GalleryCellItem extends FrameLayout {

    /**
     * Events of a cell, passed on by its row.
     */
    public interface OnItemListener {
        void onItemClick(GalleryCellItem cell, ThumbnailBean bean);

        void onItemLongClick(GalleryCellItem cell, ThumbnailBean bean);

        void onItemLoaded(GalleryCellItem cell, ThumbnailBean bean);

        void onItemRefreshed(GalleryCellItem cell, ThumbnailBean bean);
    }

    private static final int THUMB_SIZE = 256;
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RadiusImageView imageView;
    private final TextView numberView;
    private final TextView durationView;
    private ThumbnailBean data;
    private Bitmap thumbnail;
    private OnItemListener listener;
    private boolean showNumber = true;
    private boolean showCheck = true;

    public GalleryCellItem(Context context) {
        super(context);
        imageView = new RadiusImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.LTGRAY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        durationView.setTextSize(11);
        durationView.setShadowLayer(2, 0, 0, Color.BLACK);
        LayoutParams durationParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        durationParams.setMargins(0, 0, 8, 4);
        addView(durationView, durationParams);

        numberView = new TextView(context);
        numberView.setTextColor(Color.WHITE);
        numberView.setTextSize(12);
        numberView.setGravity(Gravity.CENTER);
        numberView.setBackgroundColor(0xFF2F80ED);
        int size = (int) (22 * context.getResources().getDisplayMetrics().density);
        LayoutParams numberParams = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        numberParams.setMargins(0, 6, 6, 0);
        addView(numberView, numberParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && data != null) {
                    listener.onItemClick(GalleryCellItem.this, data);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null && data != null) {
                    listener.onItemLongClick(GalleryCellItem.this, data);
                }
                return true;
            }
        });
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public ThumbnailBean getData() {
        return data;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Binds a ThumbnailBean (other objects clear the cell). Hover mode darkens the picture; the
     * thumbnail is loaded only when loadImages is set or it is cached already.
     */
    public void setData(Object item, boolean loadImages, boolean hover) {
        ThumbnailBean bean = item instanceof ThumbnailBean ? (ThumbnailBean) item : null;
        boolean same = bean != null && bean == data;
        data = bean;
        imageView.setHover(hover);
        bindMarks();
        if (bean == null) {
            thumbnail = null;
            imageView.setImageBitmap(null);
            return;
        }
        if (same && thumbnail != null) {
            if (listener != null) listener.onItemRefreshed(this, bean);
            return;
        }
        final String key = cacheKey(bean);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            showBitmap(bean, cached);
            return;
        }
        thumbnail = null;
        imageView.setImageBitmap(null);
        if (!loadImages) return;
        final ThumbnailBean target = bean;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(target);
                if (bitmap == null) return;
                CACHE.put(key, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data == target) showBitmap(target, bitmap);
                    }
                });
            }
        });
    }

    private void bindMarks() {
        ThumbnailBean bean = data;
        int count = bean == null ? 0 : bean.getPhotoCount();
        if (bean != null && (count > 0 || bean.isSelected() || bean.isHidden()) && (showNumber || showCheck)) {
            numberView.setVisibility(VISIBLE);
            numberView.setText(showNumber && count > 0 ? String.valueOf(count) : "\u2713");
        } else {
            numberView.setVisibility(GONE);
        }
        long duration = bean == null ? 0 : bean.getDuration();
        if (duration > 1000) {
            long seconds = duration / 1000;
            durationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(GONE);
        }
    }

    private void showBitmap(ThumbnailBean bean, Bitmap bitmap) {
        thumbnail = bitmap;
        imageView.setImageBitmap(bitmap);
        if (listener != null) listener.onItemLoaded(this, bean);
    }

    private static String cacheKey(ThumbnailBean bean) {
        return bean.getPath() + "|" + bean.getDescription();
    }

    /**
     * A vault item is decoded from its decrypted thumbnail (or the decrypted file when it has no
     * thumbnail); anything else from its file (a video through its first frame).
     */
    static Bitmap decode(ThumbnailBean bean) {
        try {
            String description = bean.getDescription();
            if (!TextUtils.isEmpty(description) && new File(description).isFile()
                    && (description.startsWith(DownloadManager.Companion.getThumbnailDir().getPath())
                    || description.startsWith(DownloadManager.Companion.getVaultDir().getPath()))) {
                byte[] bytes = DownloadManager.Companion.decryptBytes(new File(description));
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            String path = bean.getPath();
            if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= THUMB_SIZE && bounds.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
