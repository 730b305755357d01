/*
 * A dialog base that records its content view, shows an optional title, can swallow key events,
 * and lets show() work from a context that is not an Activity by switching the window to an
 * overlay type. Both constructors end in initDialog, an empty hook that subclasses override to
 * build their views. resizeWindow can be called by subclasses to size the window to the screen
 * below the visible frame's top.
 */
package com.syneno.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kooky.R;

public class BaseDialog extends Dialog {

    // when true, all key events are swallowed
    private boolean keyEventsBlocked = false;

    protected View contentView;
    protected TextView titleView;

    public BaseDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    /**
     * Height is the full display height minus the top of the visible frame, e.g. 1920 - 72 = 1848
     * when the frame starts 72 px down. Width is the full display width. Both are written into the
     * params object returned by getAttributes.
     */
    protected void resizeWindow(Context context) {
        final WindowManager.LayoutParams params = this.getWindow().getAttributes();
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        // An Activity context supplies its own window manager; any other context falls back to the
        // system WINDOW_SERVICE.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
        } else {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(displayMetrics);
        }

        final Rect simpleRect = new Rect();
        final Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(simpleRect);
        params.height = displayMetrics.heightPixels - simpleRect.top;
        params.width = displayMetrics.widthPixels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false reports the event as unhandled without passing it to the dialog, so back
        // and other keys have no effect.
        if (keyEventsBlocked) {
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    public void initDialog(Context context) {
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Kept so subclasses can reach the content view later.
        contentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentView = view;
    }

    /**
     * Shows the title view with the given text.
     *
     * @param id title text resourceId in strings.xml
     */
    @Override
    public void setTitle(int id) {
        // Does nothing while titleView is null, which holds until a subclass assigns it, or when
        // id is zero or negative.
        if (titleView != null && id > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(id);
        }
    }


    @Override
    public void show() {
        Context context = this.getContext();

        // The dialog's context may be a theme wrapper, so it is unwrapped before the Activity
        // check.
        if (context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }

        // Without an Activity the window is made an overlay: TYPE_APPLICATION_OVERLAY from API 26
        // and TYPE_SYSTEM_ALERT before that.
        if (!(context instanceof Activity)) {
            this.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Exceptions from show are printed and swallowed, so a failed show leaves the caller
        // running.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
