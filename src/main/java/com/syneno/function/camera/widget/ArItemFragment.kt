/*
 * Shows AR items as a grid inside the ARLayout pager. The fragment keeps one root view across view
 * re-creation and builds a new ARAdapter over EmojiPage items each time the view is created.
 * ARLayout hands it data through onDataLoaded; when the adapter's downloadFlag is set, the list is
 * rebuilt from StickerManager instead of using the data passed in. Item clicks from the adapter go
 * straight to the ARLayout listener set through setArLayoutListener.
 */
package com.syneno.function.camera.widget

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R
import com.syneno.bean.Dimensions
import com.syneno.bean.EmojiCategory
import com.syneno.function.camera.ARAdapter
import com.syneno.function.sticker.StickerConfig
import com.syneno.utils.DensityUtils
import unnamed.AppHelper
import unnamed.EmojiPage
import unnamed.StickerManager
import unnamed.StorageUtils

class ArItemFragment : ArBaseFragment(), ARAdapter.OnItemClickListener {

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var arDataList: List<EmojiCategory> = arrayListOf()
    private var arAdapter: ARAdapter? = null
    private var spacingDecoration: GridSpacingItemDecoration? = null
    private var itemClickListener: ARLayout.ArItemClickListener? = null

    companion object Factory {
        /**
         *
         * @param funType 功能类型
         * @return ArItemFragment
         */
        fun newInstance(funType: Int): ArItemFragment {
            val fragment = ArItemFragment()
            val args = Bundle()
            // The function type is stored in the arguments under "fun_type" so it survives the
            // fragment being re-created.
            args.putInt("fun_type", funType)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupRecyclerView() {
        rootView?.apply {
            // A fragment that is not attached has no context, so setup is skipped and the recycler
            // stays unset.
            val context = this@ArItemFragment.context ?: return@apply
            recyclerView = findViewById(R.id.ar_recycler)
            // Twenty spans with every item taking 4 (set below) give 20 / 4 = 5 items per row,
            // which matches the 5 columns given to the spacing decoration.
            val gridLayoutManager = GridLayoutManager(context, 20)
            spacingDecoration =
                GridSpacingItemDecoration(5, DensityUtils.dpToPx(context, 20f), true)
            val adapter = ARAdapter(context)
            // The adapter starts from whatever list is stored at this point, so data delivered
            // before the view existed is shown here.
            adapter.setData(EmojiPage.fromEmojiPages(arDataList))
            adapter.setClickListener(this@ArItemFragment)
            arAdapter = adapter
            recyclerView?.apply {
                layoutManager = gridLayoutManager
                setSpanSizeLookup(gridLayoutManager, 4)
                setHasFixedSize(true)
                // A new decoration is added on each view creation; onDestroyView removes the old
                // one so the spacing does not pile up when the cached root view is reused.
                addItemDecoration(spacingDecoration!!)
                setAdapter(adapter)
            }
        }
    }

    private fun setSpanSizeLookup(gridLayoutManager: GridLayoutManager, spanCount: Int) {
        gridLayoutManager.setSpanSizeLookup(FixedSpanSizeLookup(spanCount))
    }

    private fun loadArData(): List<EmojiCategory> {

        // The manager is marked dirty before buildPages, so the page list is built again.
        StickerManager.getInstance().markDirty()

        val categoryMap: HashMap<String, Dimensions> = hashMapOf()
        // This sets a global sticker mode that lasts after this call and affects other
        // StickerConfig users.
        StickerConfig.defaultMode = 4
        val categories: ArrayList<EmojiCategory> =
            StickerManager.getInstance().buildPages(
                StorageUtils.isExternalAvailable(
                    AppHelper.getContext()
                ),
                categoryMap,
                false
            )
        // The rebuilt list replaces the stored one, so later view re-creation shows the downloaded
        // items.
        arDataList = categories

        return categories
    }

    /**
     * 重置数据
     */
    override fun onDataCleared() {
        arAdapter?.apply {
            resetSelection()
        }
    }

    /**
     * 加载数据
     * @param dataList List<EmojiCategory>
     */
    override fun onDataLoaded(dataList: List<EmojiCategory>) {
        // The list is kept even before the adapter exists, so setupRecyclerView can use it later.
        this.arDataList = dataList

        arAdapter?.apply {
            // The grid is rebuilt only when the adapter has flagged a download; the flag is
            // cleared afterwards so later calls reuse the current data, and in that case the
            // passed dataList is not what gets shown.
            if (downloadFlag.get()) {
                val categories = loadArData()
                setData(EmojiPage.fromEmojiPages(categories))
                notifyDataSetChanged()
                downloadFlag.set(false)
            }
        }
    }

    override fun getLayoutMode(): Int = 2

    override fun onItemClick(position: Int, bean: EmojiPage, currentType: Resources?) {
        // With no listener set, clicks are dropped.
        itemClickListener?.apply {
            onItemClick(position, bean, currentType)
        }
    }

    override fun setArLayoutListener(listen: ARLayout.ArItemClickListener) {
        itemClickListener = listen
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned again.
        if (rootView != null) {
            val parent = rootView!!.parent as? ViewGroup
            parent?.removeView(rootView)
        } else {
            rootView = inflater.inflate(R.layout.fragment_ar_item, container, false)
        }
        setupRecyclerView()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        spacingDecoration?.apply {
            recyclerView?.removeItemDecoration(this)
        }
    }

    class FixedSpanSizeLookup(private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
        /**
         * Every position takes the same fixed number of spans, whatever its view type.
         */
        override fun getSpanSize(position: Int): Int = spanCount
    }

}
