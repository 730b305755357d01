/*
 * Does nothing on view attach or detach; both callbacks ignore the view.
 */
package unnamed;

import android.view.View;

public class ViewAttachListener implements ViewAttachCallback{

    @Override
    public void onViewAttached(View v) {
    }

    @Override
    public void onViewDetached(View v) {
    }
}
