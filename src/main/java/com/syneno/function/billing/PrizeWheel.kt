/*
 * Runs a weighted prize wheel offer. checkEligibility decides from stored times and counters in
 * AppSettings and the Billing state whether the wheel may be offered; when the offer is not yet
 * due, it sets an alarm that broadcasts to GeneralBroadcastReceiver for a later check.
 * checkAndNotify ties that check to showNotification, which posts a non-clearable notification
 * that opens MainActivity with the action exposed by action, and marks both shown flags.
 * pickPrizeIndex draws an index into prizeItems, whose resource ids, skus and items are exposed by
 * index. refreshConfig swaps in minute-scale intervals on debug builds and then reruns the check
 * so an alarm gets armed.
 */
package com.syneno.function.billing

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.content.ContextCompat
import com.android.absbase.utils.DebugUtils
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.service.GeneralBroadcastReceiver
import com.syneno.ui.activity.MainActivity
import kotlin.random.Random
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.BuyUserManager
import unnamed.CountryProvider
import unnamed.Result

object PrizeWheel {

    private val logTag = PrizeWheel::class.java.name

    /**
     * The channel id, notification action and log tag all equal the class name. The channel id's
     * hashCode also serves as the notification id, shared by showNotification and
     * cancelNotification.
     */
    private val channelId = PrizeWheel::class.java.name

    private val notifyAction = PrizeWheel::class.java.name

    /**
     * Each interval pairs a wait in milliseconds with a label that only ends up in the reason
     * text; 86400000 ms is 24 hours.
     */
    private var newUserInterval = 86400000L to "1day"

    private var oldUserInterval = 7200000L to "2hour"

    /**
     * Indexed by AppSettings.pwnCount: count 0 waits 4 hours after klstTime, count 1 waits a day,
     * and so on up to count 6, which waits 6 days.
     */
    private var triedIntervals = arrayOf(14400000L to "4hour", 86400000L to "1day",
            172800000L to "2day", 259200000L to "3day", 345600000L to "4day",
            432000000L to "5day", 518400000L to "6day")

    /**
     * Fixed at the size of the initial array (7). The debug array set in refreshConfig has the
     * same length, so the two stay in step.
     */
    private val triedIntervalCount = triedIntervals.size

    /**
     * Both flags are set to true together at the end of showNotification and are not reset in this
     * object.
     */
    var isWheelShown: Boolean = false

    var isNotificationShown: Boolean = false

    val action: String
        get() = notifyAction

    /**
     * Values for PrizeItem.type. For discountType items, rewardValue holds the percentage off; for
     * freeDaysType items, it holds the number of free days, matching the skus.
     */
    val discountType = 1

    val freeDaysType = 2

    /**
     * Order matters: it is the index returned by pickPrizeIndex and the order of textResIds,
     * iconResIds and skus. The weights sum to 10000, so 2800 means a 28% chance. The item with
     * weight 0 has an empty range and can never be drawn.
     */
    private val prizeItems = arrayOf(
            PrizeItem(R.drawable.icon_prizewheel_prize,
                    R.string.prize_wheel_item_30days, 540,
                    "com.billing.30free", freeDaysType, 30),
            PrizeItem(R.drawable.icon_prizewheel_vip,
                    R.string.prize_wheel_item_50off, 2800,
                    "com.billing.year.50off", discountType, 50),
            PrizeItem(R.drawable.icon_prizewheel_prize,
                    R.string.prize_wheel_item_7days, 1050,
                    "com.billing.7free", freeDaysType, 7),
            PrizeItem(R.drawable.icon_prizewheel_prize,
                    R.string.prize_wheel_item_365days, 1,
                    "com.billing.365free", freeDaysType, 365),
            PrizeItem(R.drawable.icon_prizewheel_vip,
                    R.string.prize_wheel_item_30off, 2800,
                    "com.billing.year.30off", discountType, 30),
            PrizeItem(R.drawable.icon_prizewheel_money,
                    R.string.prize_wheel_item_free_forever, 0,
                    "", freeDaysType, 0),
            PrizeItem(R.drawable.icon_prizewheel_vip,
                    R.string.prize_wheel_item_40off, 2800,
                    "com.billing.year.40off", discountType, 40),
            PrizeItem(R.drawable.icon_prizewheel_prize,
                    R.string.prize_wheel_item_90days, 9,
                    "com.billing.90free", freeDaysType, 90))

    /**
     * Totals 10000 with the items above and is used as the exclusive bound of the random draw.
     */
    private val totalWeight = prizeItems.map { it.probability }.sum()

    /**
     * Reading this runs the full check, which may also set the next-check alarm.
     */
    val isEligible: Boolean
        get() = checkEligibility().first

    val textResIds: List<Int>
        get() = prizeItems.map { it.textResId }

    val iconResIds: List<Int>
        get() = prizeItems.map { it.iconResId }

    val skus: List<String>
        get() = prizeItems.map { it.sku }

    fun refreshConfig() {
        // Debug builds shorten every wait to minutes while keeping the labels, so the whole
        // schedule can be stepped through quickly.
        if (DebugUtils.isDebug()) {
            triedIntervals = arrayOf(4 * 60 * 1000L to "4hour", 2 * 60 * 1000L to "1day",
                    2 * 60 * 1000L to "2day", 2 * 60 * 1000L to "3day",
                    2 * 60 * 1000L to "4day", 2 * 60 * 1000L to "5day",
                    2 * 60 * 1000L to "6day")

            newUserInterval = 60 * 1000L to "1day"

            oldUserInterval = 2 * 60 * 1000L to "2hour"
        }
        // Runs the check only for its side effect of arming the next alarm; the verdict is
        // dropped.
        checkEligibility()
    }

    /**
     * When buserSource is non-empty, it becomes the "enter" attribute of the show event;
     * checkAndNotify passes the eligibility reason text here.
     */
    fun showNotification(context: Context, buserSource: String?) {
        val title = context.getString(R.string.prize_wheel_notify_title)
        val dest = context.getString(R.string.prize_wheel_notify_dest, "23:59")
        val icon = context.applicationInfo.icon
        val builder = Notification.Builder(context)
        builder.setContentTitle(title)
        builder.setContentText(dest)
        builder.setTicker(title)
        builder.setWhen(System.currentTimeMillis())
        builder.setAutoCancel(true)
        builder.setSmallIcon(icon)
        builder.setLargeIcon(BitmapFactory.
                decodeResource(AppHelper.getContext().resources,
                        R.mipmap.ic_launcher))
        builder.setAutoCancel(true)
        builder.setDefaults(Notification.DEFAULT_SOUND)
        val intent = Intent(context, MainActivity::class.java)
        intent.action = notifyAction
        // Request code 1000 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
        // same code, so only the latest notification's intent is live.
        builder.setContentIntent(PendingIntent.
                getActivity(context, 1000, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT))
        val notificationManager = context.getSystemService(Context.
                NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId(channelId)
        }
        val notification = builder.build()
        // FLAG_NO_CLEAR keeps the notification from being removed by clear-all; a tap still
        // dismisses it because auto-cancel is set.
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
        // Uses the same id as cancelNotification, so posting again replaces the previous
        // notification instead of stacking another.
        notificationManager.notify(channelId.hashCode(), notification)
        if (buserSource != null && buserSource.isNotEmpty()) {
            trackEvent("prizewheel_notify_show", "enter", buserSource)
        } else {
            trackEvent("prizewheel_notify_show")
        }
        isNotificationShown = true
        isWheelShown = true
    }

    /**
     * Returns null for any index outside the array, including the -1 that pickPrizeIndex can
     * return.
     */
    fun getPrizeItem(index: Int) = prizeItems.getOrNull(index)

    // Weighted random pick: each item's probability is its weight in totalWeight.
    fun pickPrizeIndex(): Int {
        // nextInt(totalWeight) yields 0..9999, and the loop finds the item whose range [offset,
        // offset + probability) holds that value. Example: 3340 passes item 0 [0,540) and item 1
        // [540,3340), then lands in item 2 [3340,4390), so the result is 2.
        val value = Random(System.currentTimeMillis()).nextInt(totalWeight)
        var offset = 0
        var index = -1
        for (i in prizeItems.indices) {
            val (_, _, probability) = prizeItems[i]
            if (offset <= value && offset + probability > value) {
                index = i
            }
            offset += probability
        }
        // With these weights every drawn value falls in some range. -1 can only appear if the
        // weights no longer cover the draw, and only debug builds throw on it.
        if (DebugUtils.isDebug() && index == -1) {
            throw IllegalStateException("error: value=$value")
        }
        return index
    }

    fun cancelNotification(context: Context) {
        val notificationManager = context.
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(channelId.hashCode())
    }

    /**
     * Appends buyusersource and country as alternating key/value strings after the caller's attrs,
     * using "unknown" when either lookup returns null.
     */
    fun trackEvent(event: String, vararg attrs: String) {
        val list = attrs.toMutableList()
        list.add("buyusersource")
        list.add(BuyUserManager.getInstance().source ?: "unknown")
        list.add("country")
        list.add(CountryProvider.holder.country ?: "unknown")
        Analytics.logEvent(event, *list.toTypedArray())
    }

    fun checkAndNotify(context: Context) {
        val checkResult = checkEligibility()
        if (checkResult.first) {
            // The reason text from the check is passed as buserSource, so it is what the show
            // event records under "enter".
            showNotification(context, checkResult.second as? String)
        }
    }

    // Decides whether the prize wheel may be offered (with the reason) and
    // schedules an alarm for the next check when one is due.
    private fun checkEligibility(nextTime: Long? = null): Result<Boolean, Any> {
        // If lsrwtTime is positive or Billing.isSplashEnabled is false, the verdict is false and
        // no alarm is scheduled.
        if (AppSettings.lsrwtTime > 0L) return Result(false,
                "already showed prize wheel")
        if (!Billing.isSplashEnabled) return Result(false,
                "billing switch is false")
        val installTime = AppSettings.recordTime
        val currentTime = System.currentTimeMillis()
        val lastSubscribeTime = AppSettings.klstTime
        val result: Result<Boolean, Any>
        // Each branch sets result and yields the time of the next check; 0 means no alarm is set.
        val nt = when {
            // Users with no history are split by whether klstTime was ever set; everyone else
            // falls to the old-user branches.
            AppSettings.hasNoHistory() -> {
                when {
                    lastSubscribeTime > 0L -> {
                        when {
                            !Billing.isSubscribed() -> {
                                // pwnCount selects the wait after klstTime. Example: count 2 gives
                                // 2 days. Checked 1 day after klstTime, the verdict is false and
                                // the next check is at klstTime + 2 days; checked after 2 days,
                                // the verdict is true.
                                val triedCount = AppSettings.pwnCount
                                when {
                                    triedCount < triedIntervalCount -> {
                                        val tuple = triedIntervals.getOrNull(triedCount)
                                        val interval = tuple?.first ?: Long.MAX_VALUE
                                        when {
                                            currentTime - lastSubscribeTime < interval -> {
                                                result = Result(false,
                                                        "newuser & tried & !already subscribe & < " +
                                                                "interval")
                                                lastSubscribeTime + interval
                                            }
                                            else -> {
                                                result = Result(true,
                                                        "newuser & tried & !already subscribe & > " +
                                                                "interval ${tuple?.second}")
                                                0L
                                            }
                                        }
                                    }
                                    else -> {
                                        // Once pwnCount reaches the number of intervals, the
                                        // verdict is false with no further alarm.
                                        result = Result(false,
                                                "newuser & tried & !already subscribe & > maxcount")
                                        0L
                                    }
                                }
                            }
                            else -> {
                                result = Result(false,
                                        "new user & already subscribe")
                                0L
                            }
                        }
                    }
                    else -> {
                        // Without klstTime, the wait counts from recordTime. Example: 10 hours
                        // after recordTime, the verdict is false and a check is set for recordTime
                        // + 1 day.
                        val interval = newUserInterval.first
                        when {
                            currentTime - installTime < interval -> {
                                result = Result(false,
                                        "newuser & not subscribe & not tried & " +
                                                "< interval")
                                installTime + interval
                            }
                            else -> {
                                result = Result(true,
                                        "newuser & not subscribe & not tried & " +
                                                "> interval ${newUserInterval.second}")
                                0L
                            }
                        }
                    }
                }
            }
            // Within 24 hours of lastRecordTime the verdict is false and, unlike the other waiting
            // branches, no alarm is set.
            currentTime - AppSettings.lastRecordTime < 24 * 60 * 60 * 1000L -> {
                result = Result(false,
                        "olduser & install < 1")
                0L
            }
            else -> {
                // Otherwise the wait is 2 hours from recordTime, with an alarm set at recordTime +
                // 2 hours while it is pending.
                val interval = oldUserInterval.first
                when {
                    currentTime - installTime < interval -> {
                        result = Result(false,
                                "olduser & install > 1 & < interval")
                        installTime + interval
                    }
                    else -> {
                        result = Result(true,
                                "olduser & install > 1 & < interval ${oldUserInterval.second}")
                        0L
                    }

                }
            }
        }
        // A passed nextTime overrides the computed time; the callers here never pass one.
        val checkNextTime = nextTime ?: nt
        if (checkNextTime > 0L) {
            val context = AppHelper.getContext()
            val alarmManager = ContextCompat.getSystemService(context,
                    AlarmManager::class.java)
            if (alarmManager != null) {
                val intent = Intent(context, GeneralBroadcastReceiver::class.java)
                intent.action = GeneralBroadcastReceiver.actionName
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
                // time, so a new alarm replaces the pending one rather than adding another.
                val pendingIntent = PendingIntent.getBroadcast(context, 1001, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
                // From M, the alarm fires even when the device is idle. KitKat up to M uses an
                // exact alarm. Older versions fall back to a repeating alarm every 60000 ms,
                // starting at that time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP, checkNextTime, pendingIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                            checkNextTime, pendingIntent)
                } else {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            checkNextTime, 60000, pendingIntent)
                }
            }
        }
        return result
    }

    /**
     * probability is an integer weight out of totalWeight, not a fraction; type is discountType or
     * freeDaysType.
     */
    data class PrizeItem(val iconResId: Int,
                         val textResId: Int,
                         val probability: Int,
                         val sku: String,
                         val type: Int,
                         val rewardValue: Int)

}
