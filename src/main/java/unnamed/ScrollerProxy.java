/*
 * Chooses a scroller implementation by platform version and declares the scroll and fling
 * operations that every implementation provides.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class ScrollerProxy {

    public static ScrollerProxy create(Context context) {
        int sdkInit = Build.VERSION.SDK_INT;
        // API 14 and up gets ApiLevel14Scroller, API 9 to 13 gets ScrollerCompat, and anything
        // older gets PreGingerbreadScroller.
        if (sdkInit >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new ApiLevel14Scroller(context);
        } else if (sdkInit >= Build.VERSION_CODES.GINGERBREAD) {
            return new ScrollerCompat(context);
        } else {
            return new PreGingerbreadScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract void setFinished(boolean finished);

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
                        int maxX, int minY, int maxY, int overX, int overY);

    public abstract boolean isFinished();
}
