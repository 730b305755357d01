package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syneno.function.effect.BaseEffect;
import com.syneno.function.effect.ImageEffectBean;
import com.syneno.function.sticker.emoji.impl.BaseEmoji;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws built-in emoji: one from the app's drawables when it has a resource, else its text (the
 * emoji character) centred on a square. Bitmaps are kept by name; views waiting for an emoji are
 * handed its bitmap when it is drawn.
 */
public class EmojiRenderer {
    private static final int SIZE = 128;

    private final Map<String, Bitmap> cache = new HashMap<>();
    private final Map<BaseEmoji, BaseEffect> views = new HashMap<>();

    public void put(BaseEmoji view, BaseEffect effect) {
        views.put(view, effect);
    }

    public Bitmap render(ImageEffectBean entity, Resources resources) {
        String name = entity.getName();
        Bitmap bitmap = cache.get(name);
        if (bitmap == null || bitmap.isRecycled()) {
            if (entity.getResourceId() != 0) {
                bitmap = BitmapFactory.decodeResource(resources, entity.getResourceId());
            } else {
                bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(SIZE * 0.8f);
                Rect bounds = new Rect();
                paint.getTextBounds(name, 0, name.length(), bounds);
                new Canvas(bitmap).drawText(name, (SIZE - bounds.width()) / 2f - bounds.left, (SIZE - bounds.height()) / 2f - bounds.top, paint);
            }
            if (bitmap != null) {
                cache.put(name, bitmap);
            }
        }
        for (Map.Entry<BaseEmoji, BaseEffect> entry : views.entrySet()) {
            if (entry.getValue() == entity) {
                entry.getKey().onBitmapSet(bitmap);
            }
        }
        return bitmap;
    }

    /** Forgets the drawn bitmaps. */
    public void reset() {
        cache.clear();
    }

    /** Forgets the waiting views. */
    public void clear() {
        views.clear();
    }
}
