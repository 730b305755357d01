package com.kooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the program as a device does — the Application from the
 * manifest, then the activity of the MAIN/LAUNCHER filter — and follows the activities each screen
 * starts until none starts another. For each screen it prints the visible texts and writes a PNG
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceStart.class, instrumentedPackages = "com.syneno.app")
public class StartTest {
    private static final String HOME = "com.syneno.ui.activity.MainActivity";

    @Test
    public void launcherReachesHomeScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        List<String> screens = new ArrayList<>();
        Activity activity = null;
        for (int i = 0; next != null && i < 6; i++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            screens.add(type.getName());
            show(activity, i);
            if (HOME.equals(type.getName())) {
                break;
            }
            next = shadowOf(activity).getNextStartedActivity();
            // A screen that waits for the user (an intro's "Continue") is tapped on, as a user would.
            for (int tap = 0; next == null && tap < 10; tap++) {
                View button = firstButton(activity.getWindow().getDecorView());
                if (button == null) {
                    break;
                }
                List<String> label = new ArrayList<>();
                collectTexts(button, label);
                System.out.println("  [tap " + label + "]");
                button.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        assertNotNull(activity);
        assertEquals(HOME, screens.get(screens.size() - 1));
    }

    private static void show(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + index + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot " + file.getPath() + "]");
    }

    /** The view that takes clicks for the first shown text (the text's own view or a parent). */
    private static View firstButton(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
