package com.kooky;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.view.View;

import androidx.work.impl.WorkManagerImpl;

import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.syneno.utils.ClickFilter;

import com.syneno.app.AppApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.SharedPrefsManager;

/**
 * Starts the application as a device does: in a new process (the process-wide singletons that an
 * earlier start in this test JVM left behind are let go), with the manifest's content providers
 * created before Application.onCreate (Robolectric creates none of them) and a native library folder. Used by the tests through
 * {@code @Config(shadows = DeviceStart.class, instrumentedPackages = "com.syneno.app")}.
 */
@Implements(AppApplication.class)
public class DeviceStart extends ShadowApplication {
    @RealObject
    private AppApplication application;

    /** The application helper and the preference stores keep the first application they are given: this start's is new. */
    @Implementation
    protected void attachBaseContext(Context base) throws Exception {
        setStatic(AppHelper.class, "_context", null);
        setStatic(SharedPrefsManager.class, "initialized", false);
        reflector(ApplicationReflector.class, application).attachBaseContext(base);
    }

    @Implementation
    public void onCreate() throws Exception {
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        LeakCanaryInternals.installedRefWatcher = null;
        setStatic(ClickFilter.class, "lastViewId", View.NO_ID);
        ((Map<?, ?>) field(SharedPrefsManager.class, "proxyCache").get(null)).clear();
        setStatic(SharedPrefsManager.class, "defaultProxy", null);
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            ContentProvider provider = Class.forName(info.name).asSubclass(ContentProvider.class)
                    .getDeclaredConstructor().newInstance();
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
            provider.attachInfo(application, info);
        }
        // The native graphics look their buffer classes up on first use and abort the JVM when the lookup fails, as it
        // does on a worker thread that holds a pending exception (seen on a loaded machine): the classes are resolved
        // and the first use is made here, on the main thread.
        Class<?>[] buffers = {FloatBuffer.class, LongBuffer.class, DoubleBuffer.class, IntBuffer.class, ShortBuffer.class, CharBuffer.class};
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4 * buffers.length));
        // A device gives the app a native library folder, which Fresco's loader reads; the host leaves it unset.
        application.getApplicationInfo().nativeLibraryDir = application.getFilesDir().getPath();
        reflector(ApplicationReflector.class, application).onCreate();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    @ForType(AppApplication.class)
    interface ApplicationReflector {
        @Direct
        void attachBaseContext(Context base);

        @Direct
        void onCreate();
    }
}
