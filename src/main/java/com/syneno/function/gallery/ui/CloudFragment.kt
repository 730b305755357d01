/*
 * Shows the signed-in account and the private album's cloud backup status, and opens the billing
 * screen when more space is requested. onCreate reads the arguments, registers cloudListener with
 * CloudManager, and either sets a default quota (premium) or refreshes it. onCreateView inflates
 * the layout, and bindView looks up the views and calls updateUserInfo, which ends in
 * updateCloudSyncUI reading quota, usage and file counts from CloudManager. The same refresh runs
 * whenever the fragment becomes visible and on every CloudManager broadcast; the listener is
 * removed in onDestroy and onRefresh. View fields stay null until bindView, so every UI write goes
 * through a safe call.
 */
package com.syneno.function.gallery.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.ResourceUtils
import com.android.account.AccountInfo
import com.android.account.AccountManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.kooky.R
import com.syneno.app.BaseGalleryFragment
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.billing.Billing
import com.syneno.function.di.util.FileSizeFormatter
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager

class CloudFragment : BaseGalleryFragment() {

    private var rootView: View? = null
    private var galleryActivity: GalleryActivity? = null
    private var userHeadView: ImageView? = null
    private var userNameText: TextView? = null

    private var billingIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var spaceUsageText: TextView? = null
    private var backupTipText: TextView? = null
    private var uploadTipText: TextView? = null
    private var unloadTipText: TextView? = null
    private var bottomTipText: TextView? = null
    private var progressLayout: RelativeLayout? = null
    private var uploadLayout: RelativeLayout? = null
    private var unloadLayout: RelativeLayout? = null
    private var spaceButton: Button? = null
    private var moreSpaceLayout: RelativeLayout? = null
    /**
     * Filled from the "fun_type" argument in onCreate; Bundle.getInt gives 0 when the key is
     * absent.
     */
    private var funType = 0
    /**
     * Null when the argument is missing or is not a TutorialLocalDataBean, because of the as? cast
     * in onCreate.
     */
    private var guideData: TutorialLocalDataBean? = null

    override fun setSelectionMode(isOpen: Boolean) {}

    override fun getSpanCount(): Int = 100004

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        isAdded
        return false
    }

    /**
     * Must be called before onCreateView for the page listener to get onPageSelected there and
     * onPageUnselected in onActivityResult.
     */
    fun setCallback(pickSelectionListener: SelectionListener, pageListener: PageListener) {
        gallery = pickSelectionListener
        callback = pageListener
    }

    private fun bindView(root: View) {
        rootView = root
        userHeadView = root.findViewById(R.id.cloud_user_head)
        userNameText = root.findViewById(R.id.cloud_user_name)
        billingIcon = root.findViewById(R.id.cloud_billing)

        progressBar = root.findViewById(R.id.cloud_progress)
        spaceUsageText = root.findViewById(R.id.cloud_space_use_tip)
        backupTipText = root.findViewById(R.id.album_private_cloud_back_tip2)
        uploadTipText = root.findViewById(R.id.album_private_cloud_up_tip2)
        unloadTipText = root.findViewById(R.id.album_private_cloud_un_tip2)
        bottomTipText = root.findViewById(R.id.album_private_cloud_bottom_tip)
        progressLayout = root.findViewById(R.id.rl_cloud_progress)
        uploadLayout = root.findViewById(R.id.rl_cloud_up)
        unloadLayout = root.findViewById(R.id.rl_cloud_un)
        spaceButton = root.findViewById(R.id.album_private_cloud_get_space)
        moreSpaceLayout = root.findViewById(R.id.rl_more_space)

        // A null galleryActivity (host is not a GalleryActivity) makes the click do nothing.
        spaceButton?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                val galleryActivity = galleryActivity
                if (galleryActivity != null) {
                    Billing.launchBillingActivity(galleryActivity, "cloud_secret_vault", true, true)
                }
            }
        })
        // Called last, after every view is found, so the first draw already shows account and sync
        // data.
        updateUserInfo()
    }

    /**
     * Also called on each visibility change; before bindView the view fields are null, so only the
     * activity call and the sync refresh have any effect.
     */
    fun updateUserInfo() {
        var lastSignedInAccount: AccountInfo
        if (AccountManager.isAvailable()) {
            lastSignedInAccount = AccountManager.getAccountInfo()
            val requestOptions = RequestOptions.bitmapTransform(CircleCrop())
            userNameText?.text = lastSignedInAccount.uid
            userHeadView?.let {
                // Glide is tied to this fragment's lifecycle; the placeholder shows while the
                // photo loads.
                Glide.with(this).load(lastSignedInAccount.photoUrl)
                    .apply(requestOptions)
                    .placeholder(R.drawable.icon_user)
                    .into(it)
            }
        } else {
            // The name text is left as it was when no account is available.
            userHeadView?.setImageResource(R.drawable.icon_system_index_user)
        }
        galleryActivity?.setBottomPrivateVisible(false)
        updateCloudSyncUI()
    }

    /**
     * with(CloudManager) makes every unqualified call below go to CloudManager.
     */
    private fun updateCloudSyncUI() = with(CloudManager) {
        val quota = getQuota()
        val usedSpace = getUsedSpace()
        // Skipping quota 0 avoids dividing by zero; the bar keeps its last value. Example: 2 GB
        // used of 8 GB gives 100 * 0.25 = 25.
        if (quota > 0L) {
            progressBar?.progress = (100 * (usedSpace * 1f / quota)).toInt()
        }
        // Set even when quota is 0, so the text can read "used/0".
        spaceUsageText?.text = FileSizeFormatter.formatSize(usedSpace) + "/" + FileSizeFormatter.formatSize(quota)
        val successCount = getSuccessCount()
        val unloadCount = countLocalOnlyFiles()
        val uploadCount = getPrivateAlbumSize()
        // The progress row is hidden when nothing has been backed up, but the tip still reads "0
        // …".
        if (successCount > 0) {
            progressLayout?.visibility = View.VISIBLE
            backupTipText?.text = (successCount.toString() + " " + ResourceUtils.getString(R.string.album_private_cloud_backup_progress_tip2))
        } else {
            backupTipText?.text = ("0" + " " + ResourceUtils.getString(R.string.album_private_cloud_backup_progress_tip2))
            progressLayout?.visibility = View.GONE
        }
        uploadTipText?.text = (uploadCount.toString() + " " + ResourceUtils.getString(R.string.album_private_cloud_backup_up_intems_tip2))
        unloadTipText?.text = (unloadCount.toString() + " " + ResourceUtils.getString(R.string.album_private_cloud_unload_intems_tip2))
        // INVISIBLE rather than GONE keeps the row's space in the layout for premium users.
        moreSpaceLayout?.visibility = if (Billing.isPremium()) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? gives null for any other host, turning the billing launch and bottom-bar calls into
        // no-ops.
        galleryActivity = activity as? GalleryActivity
        arguments?.let {
            funType = it.getInt("fun_type")
            guideData = it.getSerializable("guide_data") as? TutorialLocalDataBean
        }
        // Registered before the view exists; a broadcast arriving earlier runs updateCloudSyncUI
        // with null views and changes nothing.
        CloudManager.addListener(cloudListener)
        PrivateGalleryManager.init()
        // Premium users get the default quota set locally; others have their quota refreshed.
        if (Billing.isPremium()) {
            CloudManager.setDefaultQuota()
        } else {
            CloudManager.refreshQuota()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_cloud, container, false)
        bindView(root)
        flag = true
        setSelectionMode(true)
        // Reports page 3 to the page listener each time the view is created.
        callback?.onPageSelected(3)
        return root
    }

    /**
     * Initialized at construction, so it already exists when onCreate registers it.
     */
    private val cloudListener = object : CloudManager.BroadcastListener {
        override fun onStart() {}

        override fun onBroadcast(intent: Intent?) {
            updateCloudSyncUI()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 101 with result data is handled; a missing "need_refresh" extra reads as 0
        // and, like any other value than 1, 4 or 5, does nothing.
        if (requestCode == 101 && data != null) {
            when (data.getIntExtra("need_refresh", 0)) {
                1 -> {
                    setSelectionMode(true)
                    onBackPressedHook()
                }

                // Same as case 1, then also tells the page listener that page 3 is no longer
                // selected.
                4, 5 -> {
                    setSelectionMode(true)
                    onBackPressedHook()
                    callback?.onPageUnselected(3)
                }
            }
        }
    }

    /**
     * Every time the page becomes visible, the account and sync data are reloaded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            galleryActivity?.setSelectLayoutVisibility(8)
            updateUserInfo()
        }
    }

    override fun onDestroy() {
        CloudManager.removeListener(cloudListener)
        super.onDestroy()
    }

    override fun onRefresh() {
        CloudManager.removeListener(cloudListener)
        super.onRefresh()
    }

    companion object {
        /**
         * Passes both values through the argument Bundle so onCreate can read them back after
         * recreation.
         */
        fun newInstance(funType: Int, guideData: TutorialLocalDataBean): CloudFragment {
            return CloudFragment().apply {
                val b = Bundle()
                b.putInt("fun_type", funType)
                b.putSerializable("guide_data", guideData)
                arguments = b
            }
        }
    }
}
