/*
 * Keeps the app's persisted flags, counters and timestamps in one singleton, where each accessor
 * reads or writes a single key. Most values live in the default SharedPrefs store. The pwn count,
 * the klst, lsrwt and pwet times and the splash-video switch live instead in the store that
 * SharedPrefsManager.getSpProxy returns for CONFIG_NAME, and a key written to one store is not
 * read from the other. The daily counters pair a count with a timestamp and restart when
 * TimeUtils.isSameDay reports a new day. Install history is found by walking InstallTracker's
 * version codes downward, and billing state is passed straight through from Billing.
 */
package com.syneno.app

import com.android.absbase.utils.SharedPrefs
import com.android.absbase.utils.TimeUtils
import com.syneno.function.billing.Billing
import unnamed.AppHelper
import unnamed.InstallTracker
import unnamed.SharedPrefsManager
import unnamed.TutorialGuides
import unnamed.UserStateManager

/**
 * Being a Kotlin object there is one instance per process; it holds no store handle, calling
 * SharedPrefs.FACTORY.getDefault() or getSpProxy on every access, so any accessor sharing a key
 * sees the latest write.
 */
object AppSettings {
    /**
     * A compile-time constant, so isEnabled returns true in every build of this code.
     */
    private const val enabled = true

    /**
     * Store name passed to SharedPrefsManager.getSpProxy; accessors using it keep their keys apart
     * from the default store.
     */
    private const val CONFIG_NAME = "inapp_config"
    private const val SESSION_COUNT_KEY = "koacid_dkfkks"
    private const val FIRST_LAUNCH_KEY = "kfoat_dkfkef"
    private const val SESSION_START_KEY = "kfoatid_dkfalsldf"

    val isEnabled: Boolean
        get() = enabled

    /**
     * Returns 0 until updateSessionCount has run once.
     */
    fun getSessionCount(): Int {
        return SharedPrefs.FACTORY.getDefault().readInt(SESSION_COUNT_KEY, 0)
    }

    /**
     * Written only by updateSessionCount.
     */
    private fun setSessionCount(count: Int) {
        SharedPrefs.FACTORY.getDefault().putInt2(SESSION_COUNT_KEY, count)
    }

    /**
     * 0 means no launch recorded; updateSessionCount relies on that value to write the first
     * launch time just once.
     */
    fun getFirstLaunchTime(): Long {
        return SharedPrefs.FACTORY.getDefault().getLong(FIRST_LAUNCH_KEY, 0L)
    }

    private fun setFirstLaunchTime(time: Long) {
        SharedPrefs.FACTORY.getDefault().putLong2(FIRST_LAUNCH_KEY, time)
    }

    /**
     * Written only by updateSessionCount, and only when the day changes.
     */
    private fun setSessionStartTime(time: Long) {
        SharedPrefs.FACTORY.getDefault().putLong2(SESSION_START_KEY, time)
    }

    /**
     * Reads the same key setBannerCount writes, so this is the daily banner count kept by
     * updateBannerDailyCount.
     */
    fun getSsbCount(): Int {
        return SharedPrefs.FACTORY.getDefault().getInt("cm_ssbcid_dfkekfke", 0)
    }

    private fun setBannerCount(count: Int) {
        SharedPrefs.FACTORY.getDefault().putInt2("cm_ssbcid_dfkekfke", count)
    }

    /**
     * With no time stored, the default 0 is what updateBannerDailyCount passes to isSameDay.
     */
    fun getBannerTime(): Long {
        return SharedPrefs.FACTORY.getDefault().getLong("cm_ssblt_dkekfkd", 0L)
    }

    private fun setBannerTime(time: Long) {
        SharedPrefs.FACTORY.getDefault().putLong2("cm_ssblt_dkekfkd", time)
    }

    // Restarts the counter at 1 when the last recorded time is not on the same day as now
    fun updateBannerDailyCount() {
        // Example: calls at 9:00 and 18:00 on one day leave the count at 2, and the next call on
        // the following day resets it to 1.
        val now = System.currentTimeMillis()
        if (!TimeUtils.isSameDay(now, getBannerTime())) {
            setBannerCount(1)
        } else {
            setBannerCount(getSsbCount() + 1)
        }
        // The time is stamped after the count so that the next call compares its day against this
        // call's day.
        setBannerTime(now)
    }

    fun getSessionStartTime(): Long {
        return SharedPrefs.FACTORY.getDefault().readLong(SESSION_START_KEY, 0L)
    }

    /**
     * Default 0, read from the CONFIG_NAME store, not the default one.
     */
    fun getPwnCount(): Int {
        return SharedPrefsManager.getSpProxy(CONFIG_NAME).getInt("cm_pwnusc_dkfekf", 0)
    }

    fun setPwnCount(count: Int) {
        SharedPrefsManager.getSpProxy(CONFIG_NAME).putInt("cm_pwnusc_dkfekf", count)
    }

    /**
     * Returns -1 when nothing is stored, unlike the default-store timestamps, which fall back to
     * 0.
     */
    fun getKlstTime(): Long {
        return SharedPrefsManager.getSpProxy(CONFIG_NAME).getLong("cm_klst_dkfkef", -1)
    }

    fun setKlstTime(time: Long) {
        SharedPrefsManager.getSpProxy(CONFIG_NAME).putLong("cm_klst_dkfkef", time)
    }

    /**
     * The getter reads the store directly while the setter goes through setLsrwtTime; the JvmName
     * keeps the generated setter from clashing with that function's identical JVM signature.
     */
    var lsrwtTime: Long
        get() = SharedPrefsManager.getSpProxy(CONFIG_NAME).getLong("cm_lsrwt_fkefk", -1)
        @JvmName("lsrwtTimeSet") set(value) = setLsrwtTime(value)

    fun setLsrwtTime(lsrwtTime: Long) {
        SharedPrefsManager.getSpProxy(CONFIG_NAME).putLong("cm_lsrwt_fkefk", lsrwtTime)
    }

    var pwetTime: Long
        get() = SharedPrefsManager.getSpProxy(CONFIG_NAME).getLong("cm_pwet_dkefk", -1)
        /**
         * Same pattern as lsrwtTime: the JvmName avoids a clash with setPwetTime, and an unset
         * value reads as -1.
         */
        @JvmName("pwetTimeSet") set(value) = setPwetTime(value)

    fun setPwetTime(lsrwtTime: Long) {
        SharedPrefsManager.getSpProxy(CONFIG_NAME).putLong("cm_pwet_dkefk", lsrwtTime)
    }

    // True when no earlier version has a recorded install time
    fun hasNoHistory(): Boolean {
        val version = AppHelper.getVersionCode()
        var empty = true
        run {
            // Scans from the version just below the current one down to 1; with version code 1 the
            // loop never runs and the result stays true.
            var i = version - 1
            while (i >= 1) {
                // Example: current code 5 with only version 2 recorded checks 4, then 3, then 2,
                // and stops there with false.
                if (InstallTracker.INSTANCE.getInstallTimeForVersion(i) > 0) {
                    empty = false
                    break
                }
                i--
            }
        }
        return empty
    }

    /**
     * Scans the same range as hasNoHistory and returns the time of the newest earlier version that
     * has one, or -1; for the same tracker data it is -1 exactly when hasNoHistory is true.
     */
    fun getLastRecordTime(): Long {
        val version = AppHelper.getVersionCode()
        var j = -1L
        var i = version - 1
        while (i >= 1) {
            // Example: current code 5 with versions 4 and 2 recorded returns version 4's time and
            // never reads version 2.
            var t = InstallTracker.INSTANCE.getInstallTimeForVersion(i)
            if (t > 0) {
                j = t
                break
            }
            i--
        }
        return j
    }

    fun getRecordTime(): Long {
        var t = InstallTracker.INSTANCE.getInstallDateMillis()
        // The install date is preferred; the first install time is used when it is zero or
        // negative, and is returned unchecked, so the result can still be non-positive.
        if (t <= 0) {
            t = InstallTracker.INSTANCE.getFirstInstallTime()
        }
        return t
    }

    fun setSubscribeCount(subscribeCount: Int) {
        SharedPrefs.FACTORY.getDefault().putInt2("cm_pss_awasd", subscribeCount)
        // The first-launch flag is derived from the count: 0 gives true, 3 gives false, and any
        // count of 1 or more clears it.
        setFirstLaunchFlag(subscribeCount < 1)
    }

    fun setFirstLaunchFlag(flag: Boolean) {
        // Writing both the stored key and UserStateManager keeps them in step only when changes go
        // through this method.
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_najskdkf", flag)
        UserStateManager.getInstance().setFlag(flag)
    }

    fun isFirstLaunchFlag(): Boolean {
        // Reads true until setFirstLaunchFlag or setSubscribeCount has stored a value.
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_najskdkf", true)
    }

    fun setNewUser(newUser: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_new_user", newUser)
    }

    fun getNewUser(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_new_user", false)
    }

    fun setSbFlag(sbFlag: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_sb_dkkekfklskd", false)
    }

    fun getSbFlag(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_sb_dkkekfklskd", false)
    }

    fun setVaultBadgeSeen(seen: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_vbgd", seen)
    }

    fun isVaultBadgeSeen(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_vbgd", false)
    }

    fun setWsxzer(wsefer: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_wsxzer", wsefer)
    }

    fun getWsxzer(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_wsxzer", false)
    }

    fun setLoatDwsdfsFlag(flag: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_loat_dkekf_dwsdfs", flag)
    }

    fun isLoatDwsdfsFlag(): Boolean {
        // Defaults to true when unset, unlike most flags here.
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_loat_dkekf_dwsdfs", true)
    }

    fun getQwesdas(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_qwesdas", false)
    }

    fun setQwesdas(qwesdas: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_qwesdas", qwesdas)
    }

    fun getBctValue(): String {
        val value = SharedPrefs.FACTORY.getDefault().getString("cm_bct_dkekfkke", "")
        // A null from getString is mapped to an empty string, so callers never receive null.
        return value ?: ""
    }

    fun setBctValue(bctValue: String) {
        SharedPrefs.FACTORY.getDefault().putString2("cm_bct_dkekfkke", bctValue)
    }

    var clickPeopleNum: String
        get() {
            // As with getBctValue, a null or missing value reads as an empty string.
            return SharedPrefs.FACTORY.getDefault().getString("cm_click_people_num", "") ?: ""
        }
        set(clickPeopleNum) {
            SharedPrefs.FACTORY.getDefault().putString2("cm_click_people_num", clickPeopleNum)
        }

    var ksvpValue: String
        get() {
            return SharedPrefs.FACTORY.getDefault().getString("cm_ksvp_asda", "") ?: ""
        }
        set(ksvpValue) {
            SharedPrefs.FACTORY.getDefault().putString2("cm_ksvp_asda", ksvpValue)
        }

    fun setLoatMainFlag(flag: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_loat_dkekf_main", flag)
    }

    val loatMainFlag: Boolean
        get() = SharedPrefs.FACTORY.getDefault().readBoolean("cm_loat_dkekf_main", true)

    fun setLoatFlag(loatFlag: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_loat_dkekf", loatFlag)
    }

    val loatFlag: Boolean
        get() = SharedPrefs.FACTORY.getDefault().readBoolean("cm_loat_dkekf", true)

    fun setLoatDwsdfsTime(time: Long) {
        SharedPrefs.FACTORY.getDefault().putLong2("cm_loat_dkekf_dwsdfs_hrtz_st_sdts", time)
    }

    fun getLoatDwsdfsTime(): Long {
        return SharedPrefs.FACTORY.getDefault().readLong("cm_loat_dkekf_dwsdfs_hrtz_st_sdts", 0L)
    }

    fun setSxTime(time: Long) {
        SharedPrefs.FACTORY.getDefault().putLong2("cm_loat_dkekf_dwsdfs_hrtz_st_sdts_sx", time)
    }

    fun getSxTime(): Long {
        return SharedPrefs.FACTORY.getDefault().readLong("cm_loat_dkekf_dwsdfs_hrtz_st_sdts_sx", 0L)
    }

    fun setHelpCenterVisited(visited: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("sc_hsd_fdfd", visited)
    }

    fun setFgpsTime(time: Long) {
        SharedPrefs.FACTORY.getDefault().putLong2("cm_f_g_p_s_zzxwdas", time)
    }

    fun getFgpsTime(): Long {
        return SharedPrefs.FACTORY.getDefault().readLong("cm_f_g_p_s_zzxwdas", 0L)
    }

    fun setSubscriptBannerStyle(style: Int) {
        SharedPrefs.FACTORY.getDefault().putInt2("cm_subcript_banner_style", style)
    }

    fun getSubscriptBannerStyle(): Int {
        return SharedPrefs.FACTORY.getDefault().readInt("cm_subcript_banner_style", 0)
    }

    fun setRequestGps(isRequest: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_request_gps_permission_asdawe", isRequest)
    }

    fun isRequestGps(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_request_gps_permission_asdawe", false)
    }

    fun setRetainDialogFinish(retainDialogFinish: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_retain_dialog_finish_subs_or_not", retainDialogFinish)
    }

    fun isRetainDialogFinish(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_retain_dialog_finish_subs_or_not", false)
    }

    fun setFirstEnterCamera(isFirstEnterCamera: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_first_enter_camera", isFirstEnterCamera)
    }

    fun isFirstEnterCamera(): Boolean {
        // Defaults to true, so the first read before any write reports a first entry.
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_first_enter_camera", true)
    }

    fun setFirstStyle(firstStyle: Int) {
        SharedPrefs.FACTORY.getDefault().putInt2("cm_first_style_wdas", firstStyle)
    }

    fun getFirstStyle(): Int {
        return SharedPrefs.FACTORY.getDefault().readInt("cm_first_style_wdas", 0)
    }

    fun setFirstContentStyle(firstContentStyle: Int) {
        SharedPrefs.FACTORY.getDefault().putInt2("cm_first_content_style_wdas", firstContentStyle)
    }

    fun getFirstContentStyle(): Int {
        return SharedPrefs.FACTORY.getDefault().readInt("cm_first_content_style_wdas", 0)
    }

    fun setEnterEveryTime(isEnterEveryTime: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_enter_app_every_time", isEnterEveryTime)
    }

    // Records the first launch once, then counts sessions since the stored start time,
    // restarting at 1 when that time is not on the same day as now
    fun updateSessionCount() {
        val now = System.currentTimeMillis()
        // The first-launch time is written only while it is still 0, so later calls never move it.
        if (getFirstLaunchTime() == 0L) {
            setFirstLaunchTime(now)
        }
        // Example: the first call ever stores a start time and count 1, a second call that day
        // makes it 2, and a call on a later day stores a new start time and resets the count to 1.
        if (!TimeUtils.isSameDay(getSessionStartTime(), now)) {
            // The start time moves only on a day change, so it marks the first counted session of
            // the current day.
            setSessionStartTime(now)
            setSessionCount(1)
        } else {
            setSessionCount(getSessionCount() + 1)
        }
    }

    fun isSplashVideoEnabled(): Boolean {
        // Defaults to true in the CONFIG_NAME store.
        return SharedPrefsManager.getSpProxy(CONFIG_NAME).getBoolean("cm_ssg_fkekf", true)
    }

    fun disableSplashVideo(flag: Boolean) {
        SharedPrefsManager.getSpProxy(CONFIG_NAME).putBoolean("cm_ssg_fkekf", false)
    }

    fun isSupportCameraX(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_spport_cameraX", true)
    }

    fun setZerdfsdg(zerdfsdg: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_zerdfsdg", zerdfsdg)
    }

    fun isZerdfsdg(): Boolean {
        return SharedPrefs.FACTORY.getDefault().readBoolean("cm_zerdfsdg", false)
    }

    // ---- Property forms of the values above, as several callers read them ----

    val sessionCount: Int
        /**
         * Each JvmName gives the property getter a JVM name that differs from the same-named getX
         * function, whose signature it would otherwise duplicate.
         */
        @JvmName("sessionCountValue") get() = getSessionCount()

    val firstLaunchTime: Long
        @JvmName("firstLaunchTimeValue") get() = getFirstLaunchTime()

    val recordTime: Long
        @JvmName("recordTimeValue") get() = getRecordTime()

    val klstTime: Long
        @JvmName("klstTimeValue") get() = getKlstTime()

    var pwnCount: Int
        @JvmName("pwnCountValue") get() = getPwnCount()
        /**
         * Both accessors delegate, so pwnCount and getPwnCount/setPwnCount always touch the same
         * config-store key.
         */
        @JvmName("pwnCountSet") set(value) = setPwnCount(value)

    val lastRecordTime: Long
        @JvmName("lastRecordTimeValue") get() = getLastRecordTime()

    val sessionStartTime: Long
        @JvmName("sessionStartTimeValue") get() = getSessionStartTime()

    val firstStyle: Int
        @JvmName("firstStyleValue") get() = getFirstStyle()

    val firstContentStyle: Int
        @JvmName("firstContentStyleValue") get() = getFirstContentStyle()

    val sbFlag: Boolean
        @JvmName("sbFlagValue") get() = getSbFlag()

    val subscriptBannerStyle: Int
        @JvmName("subscriptBannerStyleValue") get() = getSubscriptBannerStyle()

    var isRetainDialogFinish: Boolean
        /**
         * The getter and setter both need JvmName because isRetainDialogFinish() and
         * setRetainDialogFinish already take their default JVM names.
         */
        @JvmName("retainDialogFinishValue") get() = isRetainDialogFinish()
        @JvmName("retainDialogFinishSet") set(value) = setRetainDialogFinish(value)

    /**
     * The paywall banner settings, read by the secret vault's paywall.
     */
    object GuideSettings {
        // Delegates to the outer function, so both read one stored banner style.
        fun getSubscriptBannerStyle(): Int = AppSettings.getSubscriptBannerStyle()
    }

    // ---- Home screen ----

    /**
     * The guide icon shows while there are tutorials to watch.
     */
    fun shouldShowGuide(): Boolean = TutorialGuides.getTutorialList().isNotEmpty()

    /**
     * Asks Billing on each call; nothing is cached here.
     */
    fun isPremium(): Boolean = Billing.isPremium()

    // ---- Purchases ----

    /**
     * The prize wheel reads it as klstTime, the last time a subscription was bought.
     */
    var lastPurchaseTime: Long
        get() = getKlstTime()
        set(value) = setKlstTime(value)

    /**
     * Stored under its own key; setSubscribeCount writes a different key, so the two counts change
     * independently.
     */
    var purchaseCount: Int
        get() = SharedPrefs.FACTORY.getDefault().readInt("cm_purchase_count", 0)
        set(value) = SharedPrefs.FACTORY.getDefault().putInt2("cm_purchase_count", value)

    /**
     * When the free trial of the current subscription started; 0 without one.
     */
    fun getTrialTime(): Long = if (Billing.isSubscribedNow()) lastPurchaseTime else 0L

    /**
     * Always the negation of isPremium, with both asking Billing at call time.
     */
    fun isAdsEnabled(): Boolean = !Billing.isPremium()

    // ---- Gallery ----

    /**
     * Switching albums from the gallery title is locked while the secret vault is hidden (vault
     * settings); a multi-click on the title still opens it.
     */
    fun isAlbumSwitchLocked(): Boolean = hideSecretVault

    /**
     * Defaults to true when unset.
     */
    fun isSelectLayoutFixed(): Boolean = SharedPrefs.FACTORY.getDefault().readBoolean("cm_select_layout_fixed", true)

    fun setSelectLayoutFixed(fixed: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_select_layout_fixed", fixed)
    }

    fun isGalleryRefreshPending(): Boolean = SharedPrefs.FACTORY.getDefault().readBoolean("cm_gallery_refresh_pending", false)

    fun setGalleryRefreshPending(pending: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_gallery_refresh_pending", pending)
    }

    // ---- Secret vault ----

    /** The passcode the vault's keyboard sets and checks (ksvpValue). */
    var vaultPasscode: String
        get() = ksvpValue
        set(value) {
            // Writes through ksvpValue, so vaultPasscode, ksvpValue, getVaultPassword and
            // setVaultPassword all share one default-store key.
            ksvpValue = value
        }

    fun getVaultPassword(): String = vaultPasscode

    fun setVaultPassword(password: String) {
        vaultPasscode = password
    }

    /**
     * Defaults to false, so no reset is pending until one is set.
     */
    fun isPasswordResetPending(): Boolean = SharedPrefs.FACTORY.getDefault().readBoolean("cm_vault_reset_pending", false)

    fun setPasswordResetPending(pending: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_vault_reset_pending", pending)
    }

    /**
     * Unlocked for this run of the app only: the vault asks for its passcode again after a restart.
     */
    private var vaultUnlocked = false

    fun isVaultUnlocked(): Boolean = vaultUnlocked

    fun setVaultUnlocked(unlocked: Boolean) {
        // Changes only the in-memory field; nothing is persisted.
        vaultUnlocked = unlocked
    }

    fun isVaultChanged(): Boolean = SharedPrefs.FACTORY.getDefault().readBoolean("cm_vault_changed", false)

    fun setVaultChanged(changed: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_vault_changed", changed)
    }

    fun setVaultUsed(used: Boolean) {
        SharedPrefs.FACTORY.getDefault().putBoolean2("cm_vault_used", used)
    }

    var hideSecretVault: Boolean
        get() = SharedPrefs.FACTORY.getDefault().readBoolean("cm_hide_secret_vault", false)
        set(value) = SharedPrefs.FACTORY.getDefault().putBoolean2("cm_hide_secret_vault", value)

    var hideSecretVaultChanged: Boolean
        get() = SharedPrefs.FACTORY.getDefault().readBoolean("cm_hide_secret_vault_changed", false)
        set(value) = SharedPrefs.FACTORY.getDefault().putBoolean2("cm_hide_secret_vault_changed", value)

    var firstHideSecretVault: Boolean
        get() = SharedPrefs.FACTORY.getDefault().readBoolean("cm_first_hide_secret_vault", true)
        set(value) = SharedPrefs.FACTORY.getDefault().putBoolean2("cm_first_hide_secret_vault", value)

    // ---- Effects store ----

    /**
     * When the effects store last fetched its config and its effect list.
     */
    @JvmField
    val prefs = StorePrefs()

    /**
     * Holds no state of its own; every instance reads and writes the same two default-store keys,
     * so any new StorePrefs behaves like prefs.
     */
    class StorePrefs {
        // 0 means the config has never been fetched.
        fun getConfigRequestTime(): Long = SharedPrefs.FACTORY.getDefault().readLong("cm_store_config_time", 0L)

        fun setConfigRequestTime(time: Long) {
            SharedPrefs.FACTORY.getDefault().putLong2("cm_store_config_time", time)
        }

        // 0 means the effect list has never been fetched.
        fun getEffectRequestTime(): Long = SharedPrefs.FACTORY.getDefault().readLong("cm_store_effect_time", 0L)

        fun setEffectRequestTime(time: Long) {
            SharedPrefs.FACTORY.getDefault().putLong2("cm_store_effect_time", time)
        }
    }
}
