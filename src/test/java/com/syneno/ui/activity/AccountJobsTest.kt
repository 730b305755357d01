package com.syneno.ui.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.absbase.browser.Browser
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.kooky.withStore
import com.syneno.function.gallery.common.GalleryCellItem
import com.syneno.function.gallery.ui.DeviceMediaStore
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.VideoGuideDialog
import com.syneno.ui.view.LabelsView
import com.syneno.ui.view.SettingItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.DownloadListener
import unnamed.DownloadTarget
import unnamed.OnlineManager

/**
 * Jobs 2, 27-31, 33 and 34 from the home screen: the card carousel and the profile form, settings and
 * the notification setting, the help center, feedback, about, the tutorials, the rate prompt and the
 * update prompt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Home -> user icon -> login screen -> its settings gear. */
    private fun openSettings(): Activity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        val login = Screens.next(home)!!
        val picker = Screens.open(shadowOf(login).nextStartedActivityForResult.intent)
        Screens.tap(picker, R.id.settings)
        return Screens.next(picker) as SettingsActivity
    }

    /** The activity started (since the last call) that matches. */
    private fun started(match: (Intent) -> Boolean): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().first(match)

    private fun layout(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun jpeg(name: String): Uri {
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun notificationSettingFollowsTheSystemSwitch() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        val settings = openSettings()
        val texts = Screens.texts(settings)
        assertTrue(texts.containsAll(listOf(app.getString(R.string.account_setting_help_center), app.getString(R.string.account_setting_notification), app.getString(R.string.account_setting_about))))
        Screens.tap(settings, R.id.setting_notification)
        val screen = Screens.next(settings) as NotificationActivity
        assertFalse(screen.findViewById<SettingItem>(R.id.switch_notification).isChecked)

        Screens.tap(screen, R.id.switch_notification)
        val system = started { it.action == Settings.ACTION_APP_NOTIFICATION_SETTINGS }
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.action)
        assertEquals(app.packageName, system.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // The user turns them on in the system's page; the screen shows it when opened again.
        notifications.setNotificationsEnabled(true)
        val again = Screens.open(Intent(app, NotificationActivity::class.java))
        assertTrue(again.findViewById<SettingItem>(R.id.switch_notification).isChecked)
    }

    @Test
    fun helpCenterListsTheBundledQuestionsAndOpensAnAnswer() {
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_help_center)
        val help = Screens.next(settings)!!
        assertTrue(Screens.texts(help).contains("How do I save an edited photo?"))
        Screens.tap(help, R.id.tvSeeAll)
        val list = layout(help.findViewById(R.id.rvHelpCenter))
        assertEquals(5, list.adapter!!.itemCount)
        Screens.tap(list.getChildAt(1).findViewById<View>(R.id.llHelpItem))
        val detail = Screens.next(help)!!
        assertTrue(Screens.texts(detail).any { it.startsWith("Sign in, open Secret vault") })
    }

    @Test
    fun feedbackSendsAnEmailWithTheTextAndTwoImages() {
        // Two photos and a video on the device, as the media store lists them.
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val clip = Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })
        for ((uri, table) in listOf(jpeg("one.jpg"), jpeg("two.jpg")).map { it to MediaStore.Images.Media.EXTERNAL_CONTENT_URI } + (clip to MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
            app.contentResolver.insert(table, ContentValues().apply { put(MediaStore.MediaColumns.DATA, uri.path); put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000) })
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_feedback)
        val feedback = Screens.next(settings) as FeedbackActivity
        val submit = feedback.findViewById<View>(R.id.bt_submit)
        assertFalse(submit.isEnabled)
        Screens.tap(feedback.findViewById<LabelsView>(R.id.lv_feedback_type).getChildAt(0))
        val text = feedback.findViewById<EditText>(R.id.et_feedback_desc)
        text.setText("")
        assertFalse(submit.isEnabled)
        text.setText("Crash on save")
        assertTrue(submit.isEnabled)
        val picked = ArrayList<Uri>()
        for (name in listOf("one.jpg", "two.jpg")) {
            Screens.tap(feedback, R.id.iv_feedback_annex)
            val pick = shadowOf(feedback).nextStartedActivityForResult
            // The picker (its own copy of the intent, as on a device) lists the photos and the video; a tapped photo is handed back.
            val picker = Screens.open(Intent(pick.intent))
            val cells = { Screens.views(picker.window.decorView, GalleryCellItem::class.java).filter { it.isShown && it.data != null } }
            Screens.settle { cells().size == 3 }
            Screens.tap(cells().single { it.data.path.endsWith(name) })
            picked.add(shadowOf(picker).resultIntent.data!!)
            shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        }
        Screens.tap(submit)

        val mail = started { it.action == Intent.ACTION_SEND_MULTIPLE }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Crash on save"))
        assertEquals(picked, mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun aTypeWithSubTypesMailsThePickedSubType() {
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_feedback)
        val feedback = Screens.next(settings) as FeedbackActivity
        Screens.tap(feedback.findViewById<LabelsView>(R.id.lv_feedback_type).getChildAt(1))
        val subs = feedback.findViewById<LabelsView>(R.id.lv_feedback_type_sub)
        assertEquals(View.VISIBLE, subs.visibility)
        Screens.tap(subs.getChildAt(0))
        feedback.findViewById<EditText>(R.id.et_feedback_desc).setText("Charged twice")
        Screens.tap(feedback, R.id.bt_submit)
        val purchase = app.getString(R.string.feedback_type_purchase_main)
        val sub = app.resources.getStringArray(R.array.feedback_type_purchase)[0]
        assertTrue(started { it.action == Intent.ACTION_SEND_MULTIPLE }.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("$purchase/$sub\n\nCharged twice"))
    }

    @Test
    fun aSubTypeTappedWhileItsPanelClosesChangesNothing() {
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_feedback)
        val feedback = Screens.next(settings) as FeedbackActivity
        val types = feedback.findViewById<LabelsView>(R.id.lv_feedback_type)
        Screens.tap(types.getChildAt(1))
        val subs = feedback.findViewById<LabelsView>(R.id.lv_feedback_type_sub)
        // A type without subs closes the panel over 300 ms; a sub is tapped before it is gone.
        types.getChildAt(2).performClick()
        assertEquals(View.VISIBLE, subs.visibility)
        Screens.tap(subs.getChildAt(0))
        assertEquals(View.GONE, subs.visibility)
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndOpensThePrivacyLinkInTheBrowser() {
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_about)
        val about = Screens.next(settings)!!
        assertTrue(Screens.texts(about).contains("V1.0"))
        Screens.tap(about, R.id.about_privacy)
        val link = started { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(app.getString(R.string.privacy_policy_url), link.dataString)
        assertEquals(Browser::class.java.name, link.component!!.className)
    }

    @Test
    fun carouselSwipesToTheLastCardAndBack() {
        val pager = Screens.home(ArrayList()).findViewById<ViewPager>(R.id.fun_view_pager)
        pager.setCurrentItem(pager.adapter!!.count - 1, false)
        Screens.idle()
        // Back to page 4 brings the first card into range again: its view is put back in the pager once.
        pager.setCurrentItem(4, false)
        Screens.idle()
        assertEquals(pager.adapter!!.count, pager.childCount)
    }

    @Test
    fun signedOutAvatarCardOpensTheProfileFormOverHome() {
        val home = Screens.home(ArrayList())
        val pager = home.findViewById<ViewPager>(R.id.fun_view_pager)
        val card = (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.card_dest).text.toString() == app.getString(R.string.new_account_infor_avatar) }
        Screens.tap(card.findViewById(R.id.card_btn))
        assertTrue(Screens.texts(home).contains(app.getString(R.string.new_account_infor_title)))
        assertTrue(Screens.texts(home).contains("Your gender : tell us about you"))
        Screens.tap(home, R.id.male)
        assertTrue(Screens.texts(home).contains(app.getString(R.string.new_account_infor_birthday_tip)))
        assertTrue(Screens.texts(home).contains("Your birthday : tell us about you"))
        Screens.tap(home, R.id.btn_continue)
        assertTrue(Screens.texts(home).contains("Choose your avatar : one that fits you"))
    }

    @Test
    fun guideIconListsTutorialsAndTryOpensTheFeature() {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_guide)
        val guide = Screens.next(home) as GuideVideoActivity
        assertTrue(Screens.texts(guide).contains(app.getString(R.string.entrance_beauty)))
        Screens.tap(guide, R.id.fun_try)
        // The first guide, retouch, opens the gallery to pick the photo to retouch.
        val feature = started { it.component?.className == GalleryActivity::class.java.name }
        assertEquals("intent_action_select_image_to_beauty", feature.action)
        assertEquals(11, feature.getIntExtra("fun_type", 0))
    }

    @Test
    fun aGuideVideoAskedForAgainWhileItDownloadsTellsBothCallersItsEnd() {
        Screens.home(ArrayList())
        val ended = ArrayList<String>()
        val listener = object : DownloadListener {
            override fun onTaskAdded(taskInfo: DownloadTarget) { ended.add("done") }
            override fun onTaskCompleted(taskInfo: DownloadTarget) {}
            override fun onError(e: Exception) { ended.add("failed") }
        }
        withStore {
            // A guide row bound again while its video downloads asks for the same url once more.
            repeat(2) { OnlineManager.downloadTo("http://store.example/sky.png", "guide.mp4", File(app.cacheDir, "guides").path, listener) }
            Screens.settle { ended.size == 2 }
        }
        assertEquals(1, ended.distinct().size)
    }

    @Test
    fun collageDeepLinkShowsItsGuideAndTryOpensTheCollagePicker() {
        Screens.home(ArrayList())
        // The paywall hands its entrance on to home when it closes (BillingActivity.finish).
        Screens.open(Intent(app, MainActivity::class.java).putExtra("Ie_fgdfgdsjkf", "dl-collage").putExtra("ibr_fdkefkd", true))
        val guide = ShadowDialog.getShownDialogs().filterIsInstance<VideoGuideDialog>().single()
        assertTrue(guide.isShowing)
        assertEquals(app.getString(R.string.guide_grid_title), guide.findViewById<TextView>(R.id.guide_title).text.toString())
        Screens.tap(guide.findViewById<View>(R.id.btn_layout))
        val picker = started { it.component?.className == GalleryActivity::class.java.name }
        assertEquals("intent_action_select_image_to_collage", picker.action)
        assertEquals(5, picker.getIntExtra("fun_type", 0))
    }

    @Test
    fun solvedAnswerShowsTheRatePromptAndLikeOpensTheStore() {
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_help_center)
        val help = Screens.next(settings)!!
        Screens.tap(layout(help.findViewById(R.id.rvHelpCenter)).getChildAt(0).findViewById<View>(R.id.llHelpItem))
        val detail = Screens.next(help)!!
        Screens.tap(detail, R.id.tvSolved)
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        Screens.tap(prompt.findViewById<View>(R.id.ok))
        val store = started { it.action == Intent.ACTION_VIEW }
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }

    @Test
    fun anUpdatePushShowsTheUpdateDialogThatOpensTheMarketAndAnOlderVersionNothing() {
        Screens.home(ArrayList())
        // The service the manifest declares for the push action, as the system finds it.
        val name = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single().serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService::class.java)).create().get()
        fun push(version: String) = service.onMessageReceived(RemoteMessage.Builder("kooky").addData("type", "update").addData("version", version)
            .addData("freq", "1").addData("scene", "0,1").addData("title", "Kooky 2").addData("body", "Faster saving").build()).also { Screens.idle() }
        val shown = ShadowDialog.getShownDialogs().size
        push("0")
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        push("2")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_title).text.contains("Kooky 2"))
        Screens.tap(dialog.findViewById<View>(R.id.btn_ok))
        assertEquals("market://details?id=${app.packageName}", started { it.action == Intent.ACTION_VIEW }.dataString)
    }
}
