package com.android.absbase.ui.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.ui.activity.SettingsActivity
import com.syneno.ui.view.SettingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The settings rows (SettingItem, a RippleRelativeLayout) draw their ripple, reached from the program's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class SettingsRippleTest {

    @Test
    fun settingsRowDrawsItsRippleWhilePressed() {
        val row = openSettings().findViewById<SettingItem>(R.id.setting_about)
        val idle = drawn(row)
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, row))
        Screens.idle()
        val pressed = drawn(row)
        var changed = 0
        for (x in 0 until row.width) for (y in 0 until row.height) if (idle.getPixel(x, y) != pressed.getPixel(x, y)) changed++
        // The grown ripple covers the row, under its texts and icons.
        assertTrue("changed $changed", changed > row.width * row.height / 2)
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, row))
        Screens.idle()
        assertTrue(idle.sameAs(drawn(row)))
    }

    /** Home -> user icon -> sign-in screen (signed out) -> its settings gear -> the settings rows. */
    private fun openSettings(): Activity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        val login = Screens.next(home)!!
        val signIn = Screens.next(login)!!
        Screens.tap(signIn, R.id.settings)
        val settings = Screens.next(signIn)!!
        assertEquals(SettingsActivity::class.java, settings.javaClass)
        return settings
    }

    private fun touch(action: Int, view: View): MotionEvent =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, view.width / 2f, view.height / 2f, 0)

    private fun drawn(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
