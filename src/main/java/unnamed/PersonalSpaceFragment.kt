/*
 * Shows the private gallery's thumbnails in a two-column staggered grid, and swaps to an
 * empty-state layout when there are none. onCreateView inflates the root view once and reuses it
 * on later calls, then setupRecycler wires the grid, spacing and adapter. reloadThumbnails loads
 * the list from PrivateGalleryManager, switches the empty state and feeds the adapter, and it runs
 * again from onBackPressedHook. Tapping an item opens PreviewActivity, after a delay when the file
 * does not exist at its path.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.account.ProgressListener
import com.syneno.account.ThumbnailLoader
import com.syneno.app.BaseGalleryFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import com.syneno.function.gallery.ui.PreviewActivity
import java.io.File

class PersonalSpaceFragment : BaseGalleryFragment(), ThumbnailAdapter.OnItemClickListener {

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ThumbnailAdapter? = null
    private var visibilityListener: ProgressListener? = null
    private var emptyView: View? = null
    private var itemDecoration: SpacingItemDecoration? = null
    /**
     * Replaced as a whole by reloadThumbnails; the adapter always gets a toList copy, so a later
     * replacement does not change what the adapter holds.
     */
    private var thumbnails = ArrayList<ThumbnailBean>()
    /**
     * Used here only to prefetch an item's file before its preview opens.
     */
    private val thumbnailCleaner = ThumbnailLoader()

    private fun setupRecycler() {
        // Returns early when the view is not created yet or the fragment has no context.
        val root = this.rootView ?: return
        val ctx = this.context ?: return
        recyclerView = root.findViewById(R.id.personal_recycler)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The last argument, 2, matches the column count of the layout manager and getSpanCount.
        itemDecoration = SpacingItemDecoration(ctx, ResourceUtils.getDimension(R.dimen.personal_space_create_item_top_bottom_margin).toInt(), ResourceUtils.getDimension(R.dimen.personal_space_create_item_middle_margin).toInt(), 2)
        // On the first call adapter is still null, so the loaded list reaches the adapter only
        // through the setData just below.
        reloadThumbnails()
        adapter = ThumbnailAdapter(ctx, this).apply {
            setData(thumbnails.toList())
        }
        recyclerView?.apply {
            isNestedScrollingEnabled = false
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            addItemDecoration(itemDecoration!!)
            adapter = this@PersonalSpaceFragment.adapter
        }
    }

    private fun reloadThumbnails() {
        thumbnails = PrivateGalleryManager.getThumbnailBeans()
        // An empty list shows the empty view and hides the grid.
        toggleEmptyView(thumbnails.size == 0)
        adapter?.setData(thumbnails.toList())
    }

    private fun toggleEmptyView(visible: Boolean) {
        if (visible) {
            if (emptyView == null) {
                // The stub is replaced in the hierarchy once it is inflated, so a later lookup
                // falls back to the inflated layout's id.
                emptyView = (rootView?.findViewById<View?>(R.id.empty_gallery_viewstub_id) as? ViewStub)?.inflate()
                        ?: rootView?.findViewById(R.id.empty_gallery_layout_id)
                emptyView?.let {
                    val emptyTitle = it.findViewById<View>(R.id.empty_title) as? TextView
                    val emptyContent = it.findViewById<View>(R.id.empty_content) as? TextView
                    val emptyBtnView = it.findViewById<View>(R.id.empty_bt)
                    emptyTitle?.setText(R.string.gallery_empty_title)
                    emptyContent?.setText(R.string.personal_sapce_content)
                    emptyBtnView?.visibility = View.VISIBLE
                    it.visibility = View.VISIBLE
                }
            }
            // Runs on each call, since emptyView is looked up and filled only on the first one.
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressedHook() {
        reloadThumbnails()
    }

    override fun getSpanCount() = 2

    override fun onItemClick(bean: ThumbnailBean) {
        // Without an Activity context the click does nothing.
        val activity = this.context as? Activity ?: return
        // When the file is not on the device yet, a prefetch downloads it and the preview opens
        // 300 ms later instead of at once.
        val showRetouchedEntry = !File(bean.path).exists()
        if (showRetouchedEntry) {
            thumbnailCleaner.prefetch(bean)
        }
        if (showRetouchedEntry) {
            // The preview opens 300 ms later through the root view's message queue;
            // PreviewLaunchTask keeps the activity and bean for that call.
            rootView?.postDelayed(PreviewLaunchTask(activity, bean), 300)
        } else {
            PreviewActivity.start(activity, bean, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is kept across calls, and a View can have only one parent, so it must
        // leave its old container before it is returned again.
        if (rootView != null) {
            (rootView!!.parent as? ViewGroup)?.removeView(rootView)
        } else {
            rootView = inflater.inflate(R.layout.fragment_personal_space, container, false)
        }
        setupRecycler()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The same RecyclerView instance comes back with the reused root view, so without this
        // each new view would add one more spacing decoration.
        itemDecoration?.let { recyclerView?.removeItemDecoration(it) }
    }

    fun setVisibilityListener(listener: ProgressListener) {
        this.visibilityListener = listener
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The listener is told only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) visibilityListener?.onProgress(2, 0f)
    }

    override fun onRefresh() {
        super.onRefresh()
        adapter?.release()
    }

    private class PreviewLaunchTask(private val activity: Activity, private val bean: ThumbnailBean) : Runnable {
        override fun run() {
            PreviewActivity.start(activity, bean, 0)
        }
    }

    companion object {
        /**
         * Creates a fresh instance with no arguments.
         */
        fun create() = PersonalSpaceFragment()
    }
}
