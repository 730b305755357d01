package com.kooky;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the program as a device does — the Application from the
 * manifest, then the activity of the MAIN/LAUNCHER filter — and follows the activities each screen
 * starts until the home screen. For each screen it prints the visible texts and writes a PNG
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceStart.class, instrumentedPackages = "com.syneno.app")
public class StartTest {
    @Test
    public void launcherReachesHomeScreen() throws Exception {
        List<String> screens = new ArrayList<>();
        Screens.home(screens);
        assertEquals(Screens.HOME, screens.get(screens.size() - 1));
    }
}
