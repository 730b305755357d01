package com.kooky;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.syneno.app.AppApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Starts the application as a device does: the manifest's content providers are created before
 * Application.onCreate (Robolectric creates none of them). Used by the start test through
 * {@code @Config(shadows = DeviceStart.class, instrumentedPackages = "com.syneno.app")}.
 */
@Implements(AppApplication.class)
public class DeviceStart extends ShadowApplication {
    @RealObject
    private AppApplication application;

    @Implementation
    public void onCreate() throws Exception {
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            ContentProvider provider = Class.forName(info.name).asSubclass(ContentProvider.class)
                    .getDeclaredConstructor().newInstance();
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
            provider.attachInfo(application, info);
        }
        reflector(ApplicationReflector.class, application).onCreate();
    }

    @ForType(AppApplication.class)
    interface ApplicationReflector {
        @Direct
        void onCreate();
    }
}
