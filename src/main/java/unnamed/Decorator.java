/*
 * Contract for objects that are given bounds and then draw onto a canvas with a supplied paint and
 * bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Decorator {

    void setBounds(Rect rect);
    void draw(Canvas canvas, Paint paint, Bitmap bitmap);

}
