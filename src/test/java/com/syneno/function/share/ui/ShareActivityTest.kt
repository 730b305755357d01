package com.syneno.function.share.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.account.LoginActivity
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 21: a saved result opens the share screen, which lists the apps that take an image and
 * sends the file to the one tapped with the system's share intent. Then posting to the personal
 * space: its sign-in gate, and continuing without posting.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class ShareActivityTest {
    private fun installShareTarget(pkg: String, activity: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val component = ComponentName(pkg, activity)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND).apply { addDataType("image/*") })
    }

    /** Home, a saved JPEG in Pictures, and the share screen that an editor opens after its save. */
    private fun shareSavedImage(): Pair<ShareActivity, File> {
        val home = Screens.home(ArrayList())
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.jpg")
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ShareActivity.launch(home, Uri.fromFile(file), 1, null, "edit", "collage_share_background", file.path)
        return Screens.next(home) as ShareActivity to file
    }

    @Test
    fun savedImageIsSentToTheTappedApp() {
        installShareTarget("com.example.chat", "com.example.chat.ShareActivity")
        val (share, file) = shareSavedImage()
        val uri = Uri.fromFile(file)
        val list = share.findViewById<RecyclerView>(R.id.share_rv)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        assertEquals(2, list.adapter!!.itemCount) // the app and "more"
        Screens.tap(list.getChildAt(0))

        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(ComponentName("com.example.chat", "com.example.chat.ShareActivity"), sent.component)
        val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertNotNull(File(stream.path!!).inputStream().use { BitmapFactory.decodeStream(it) })
        assertEquals(uri, stream)
    }

    @Test
    fun postingAsksASignedOutUserToSignInAndContinuingWithoutPostingCloses() {
        val share = shareSavedImage().first
        Screens.tap(share, R.id.post_continue)
        assertFalse(share.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)

        Screens.tap(share, R.id.post_layout)
        Screens.tap(share, R.id.post_continue)
        assertTrue(share.isFinishing)
    }
}
