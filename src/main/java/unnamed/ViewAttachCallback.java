package unnamed;

import android.view.View;

/** Told when a view is attached to or detached from its window. */
public interface ViewAttachCallback {
    void onViewAttached(View v);

    void onViewDetached(View v);
}
