/*
 * Shows a dialog where the user picks an output format and a video quality, then either starts a
 * purchase or passes a VideoQuality to the listener. Whether the non-480P qualities are locked
 * comes from the first value of result, or from a billing-based default when result is null.
 * Tapping a quality also locks or unlocks every format entry. When save is tapped, the selected
 * indices of both adapters are read, and the dialog is dismissed in every case.
 */
package com.syneno.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.GridView;

import com.android.absbase.utils.DeviceUtils;
import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;
import com.syneno.bean.LockableText;
import com.syneno.bean.VideoQuality;
import com.syneno.function.billing.Billing;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.di.ui.DynamicEditActivity;
import com.syneno.ui.view.ImmersiveAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.OptionAdapter;
import unnamed.Result;
import unnamed.SharedPrefsManager;

public class VideoQualityDialog {

    /**
     * The name is the billing source tag; it gets a suffix when the one-shot notification flag is
     * set.
     */
    public static void show(final Context context, Result<Boolean, String> result, String name, OnQualitySelectListener listener) {
        if (result == null) {
            // By default qualities are locked only when the splash is enabled and the user is not
            // currently subscribed; the message in the second value is not read in this method.
            boolean b = Billing.INSTANCE.isSplashEnabled() && !Billing.INSTANCE.isSubscribedNow();
            result = new Result<>(b, "quality need buy");
        }
        new ImmersiveAlertDialog(context, true);
        final ImmersiveAlertDialog dlg = new ImmersiveAlertDialog(context, true);
        Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dlg.setCancelable(true);

        dlg.show();
        // The findViewById calls below look up views in this layout, so it must be set before
        // them.
        dlg.setContentView(R.layout.dialog_video_quality);

        // 格式
        GridView gvFormat = dlg.findViewById(R.id.gv_format);
        final List<LockableText> formatList = new ArrayList<>();
        // Format entries start unlocked, so until a quality is tapped their lock state does not
        // follow the purchase flag.
        for (String format : ResourceUtils.getStringArray(R.array.video_format)) {
            formatList.add(new LockableText(format, false));
        }

        final OptionAdapter formatAdapter = new OptionAdapter(context, formatList);
        gvFormat.setAdapter(formatAdapter);
        gvFormat.setOnItemClickListener((parent, view, position, id) -> {
            formatAdapter.select(position);
            // Selecting a locked item still moves the selection; the lock only triggers tracking
            // here, and it is enforced when save is tapped.
            if (formatAdapter.isLocked(position) && context instanceof DynamicEditActivity) {
                EventTracker.INSTANCE.trackEventWithAttribute("animate_buy_show", null, "show", String.valueOf(Billing.INSTANCE.getCurrentStyle()));
            }
        });

        // 画质
        GridView gvQuality = dlg.findViewById(R.id.gv_quality);
        final List<LockableText> qualityList = new ArrayList<>();
        final boolean b = result.getFirst();
        for (String s : ResourceUtils.getStringArray(R.array.video_quality)) {
            // This is an exact text match, so 480P stays free no matter what the purchase flag
            // says.
            if (s.equals("480P")) {
                qualityList.add(new LockableText(s, false));
            } else {
                qualityList.add(new LockableText(s, b));
            }
        }
        final OptionAdapter qualityAdapter = new OptionAdapter(context, qualityList);
        gvQuality.setAdapter(qualityAdapter);
        // The width and spacing are given in dp and converted to pixels for the device's screen
        // density.
        gvQuality.setColumnWidth(DeviceUtils.dpToPxInt(70.0f));
        gvQuality.setHorizontalSpacing(DeviceUtils.dpToPxInt(16.0f));
        gvQuality.setOnItemClickListener((parent, view, position, id) -> {
            qualityAdapter.select(position);
            if (qualityAdapter.isLocked(position) && context instanceof DynamicEditActivity) {
                EventTracker.INSTANCE.trackEventWithAttribute("animate_buy_show", null, "show", String.valueOf(Billing.INSTANCE.getCurrentStyle()));
            }
            // 选择 480P 时所有格式都解锁，否则按是否需要购买上锁
            if (qualityList.get(position).getText().equals("480P")) {
                for (LockableText t : formatList) {
                    t.setLock(false);
                }
            } else {
                for (LockableText t : formatList) {
                    t.setLock(b);
                }
            }
            // This makes the format grid redraw its items with the changed lock state.
            formatAdapter.notifyDataSetChanged();
        });

        // 完成
        dlg.findViewById(R.id.tv_save).setOnClickListener(v -> {
            // A locked quality leads to billing instead of the callback.
            if (qualityAdapter.isLocked(qualityAdapter.getSelected())) {
                // In any other context, a locked choice just closes the dialog, with no purchase
                // and no callback.
                if (context instanceof DynamicEditActivity || context instanceof CollageActivity) {
                    Analytics.logEvent("animate_buy_show", "show", String.valueOf(Billing.INSTANCE.getCurrentStyle()));
                    // When the flag is set, the next purchase uses the tag name plus
                    // "-notification" and the flag is then cleared; for example, "export" becomes
                    // "export-notification" once.
                    if (SharedPrefsManager.INSTANCE.getBoolean("dynamic_notification", false)) {
                        Billing.launchBilling(context, name + "-notification");
                        SharedPrefsManager.INSTANCE.saveBoolean("dynamic_notification", false);
                        EventTracker.INSTANCE.trackEvent("dynamic_notification_buy_show", null);
                    } else {
                        Billing.launchBilling(context, name);
                    }
                }
            } else {
                int q = qualityAdapter.getSelected();
                int f = formatAdapter.getSelected();
                VideoQuality data = null;
                // The quality index follows the order of the video_quality array: 0 gives 852x480
                // and 4 gives 3840x2160. Any other index leaves data null, and the listener then
                // receives null.
                if (q == 0) {
                    // Format index 0 maps to 0 and any other index maps to 1; for example, f = 2
                    // gives 1.
                    data = new VideoQuality(852, 480, 32, "ultrafast", "profile=baseline:level=3.0", f == 0 ? 0 : 1);
                } else if (q == 1) {
                    data = new VideoQuality(1280, 720, 31, "ultrafast", "profile=extended:level=3.0", f == 0 ? 0 : 1);
                } else if (q == 2) {
                    data = new VideoQuality(1920, 1080, 25, "ultrafast", "profile=main:level=4.0", f == 0 ? 0 : 1);
                } else if (q == 3) {
                    data = new VideoQuality(2560, 1440, 15, "ultrafast", "profile=high:level=4.1", f == 0 ? 0 : 1);
                } else if (q == 4) {
                    data = new VideoQuality(3840, 2160, 10, "ultrafast", "profile=high:level=4.1", f == 0 ? 0 : 1);
                }
                listener.onQualitySelected(data);
            }
            dlg.dismiss();
        });
    }

    /**
     * Receives the chosen settings only when the selected quality is unlocked.
     */
    public interface OnQualitySelectListener {
        void onQualitySelected(VideoQuality quality);
    }
}
