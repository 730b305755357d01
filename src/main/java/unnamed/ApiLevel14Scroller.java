/*
 * Scroller variant chosen for Ice Cream Sandwich and later, which hands scroll-offset computation
 * straight to the scroller field it inherits.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ApiLevel14Scroller extends ScrollerCompat {
    public ApiLevel14Scroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
