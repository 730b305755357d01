/*
 * Settings screen with one notification switch and a back button. The switch starts unchecked.
 * Each onResume then sets it from NotificationScheduler, so a change made in system settings shows
 * when the user comes back. Tapping the switch flips it and sends an open or close tracking event;
 * it opens notification settings only when the switch turns on.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.ui.view.SettingItem
import com.syneno.utils.EventTracker
import com.syneno.utils.NotificationScheduler

class NotificationActivity : Base2Activity(), View.OnClickListener {

    private lateinit var switchItem: SettingItem
    private lateinit var backButton: ImageView

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        initViews()
    }

    private fun initViews() {
        switchItem = findViewById(R.id.switch_notification)
        backButton = findViewById(R.id.notificationBack)

        switchItem.setOnClickListener(this)
        backButton.setOnClickListener(this)
        switchItem.setSettingTitleSice(16F)
        switchItem.setSettingDescSice(12F)

        // This value holds only until onResume, which runs after onCreate and sets the real state.
        switchItem.setCheck(false)
    }

    override fun onResume() {
        super.onResume()
        val notificationsEnabled = NotificationScheduler.areNotificationsEnabled(this)
        switchItem.setCheck(notificationsEnabled)
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.switch_notification -> {
                // The branch below reads the flipped state. Turning the switch off only logs the
                // event and changes no setting here.
                switchItem.setCheck(!switchItem.isChecked)

                if (switchItem.isChecked) {
                    NotificationScheduler.openNotificationSettings(this)
                    EventTracker.trackEventWithAttribute("notification_day_show_open", null)
                } else {
                    EventTracker.trackEventWithAttribute("notification_day_show_close", null)
                }
            }

            R.id.notificationBack -> {
                finish()
            }
        }
    }
}
