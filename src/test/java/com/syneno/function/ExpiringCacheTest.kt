package com.syneno.function

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpiringCacheTest {

    @Test
    fun aValuePutAgainUnderTheSameKeyLastsItsOwnMinute() {
        // The camera hands its face result to the report under one key, once per shot.
        ExpiringCache.put("key_detect_face_report", "first shot")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        ExpiringCache.put("key_detect_face_report", "second shot")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        assertEquals("second shot", ExpiringCache.take("key_detect_face_report"))
    }
}
