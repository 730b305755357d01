/*
 * Shows the second-type emoji pages as a horizontal strip inside a fragment, and passes taps on
 * them to the ARLayout listener that its host sets. Once the root view has been inflated, each
 * onCreateView reuses it, detaches it from any old parent, and rebuilds the adapter and the
 * spacing decoration over it. onDestroyView removes that decoration again, so the offsets never
 * stack. onDataLoaded and onDataCleared let the host refresh the items or clear the selection
 * without rebuilding the view.
 */
package com.syneno.function.camera.widget

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.res.Resources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.kooky.R
import com.syneno.bean.EmojiCategory
import com.syneno.function.camera.ARAdapter
import unnamed.EmojiPage

class ArPageFragment : ArBaseFragment(), ARAdapter.OnItemClickListener {
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var adapter: ARAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var arLayoutListener: ARLayout.ArItemClickListener? = null
    private var rootView: View? = null

    companion object {
        /**
         * @return ArPageFragment
         */
        fun newInstance(mode: Int) = ArPageFragment().also {
            // The mode is stored under the key "fun_type" in the fragment arguments, so it
            // survives when the system recreates the fragment.
            val args = Bundle()
            args.putInt("fun_type", mode)
            it.arguments = args
        }
    }

    private fun setupRecyclerView() {
        rootView?.run {
            this@ArPageFragment.context?.let { context ->
                recyclerView = findViewById(R.id.ar_recycler) as RecyclerView?
                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The first item gets 20dp on its left, and every item gets 20dp on its right and
                // 24dp on top. Three items therefore read 20|A|20|B|20|C|20, with even gaps and
                // even edges.
                val decoration = object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val pos = parent.getChildAdapterPosition(view)

                        if (pos == 0) {
                            outRect.left = DeviceUtils.dpToPxInt(20.0f)
                        }
                        outRect.right = DeviceUtils.dpToPxInt(20.0f)
                        outRect.top = DeviceUtils.dpToPxInt(24.0f)
                    }
                }
                itemDecoration = decoration
                adapter = ARAdapter(context).apply {
                    setItems(EmojiPage.typeSecond)
                    setClickListener(this@ArPageFragment)
                }

                recyclerView?.run {
                    layoutManager = linearLayoutManager
                    setHasFixedSize(true)
                    addItemDecoration(decoration)
                    // The qualifier this@ArPageFragment is needed because, inside run, the bare
                    // name adapter refers to the RecyclerView's own property.
                    adapter = this@ArPageFragment.adapter
                }
            }
        }
    }

    override fun onDataCleared() {
        adapter?.resetSelection()
    }

    override fun onDataLoaded(dataList: List<EmojiCategory>) {
        // Items are read again from EmojiPage.typeSecond, and every row is redrawn.
        adapter?.setItems(EmojiPage.typeSecond)
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutMode(): Int {
        return 1
    }

    override fun onItemClick(i: Int, arBean: EmojiPage, resources: Resources?) {
        arLayoutListener?.onItemClick(i, arBean, resources)
    }

    override fun setArLayoutListener(listen: ARLayout.ArItemClickListener) {
        this.arLayoutListener = listen
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A reused root view may still be attached to the container of the previous view. Removing
        // it first avoids the exception Android throws when a view that already has a parent is
        // added again.
        if (rootView != null) {
            val parent = rootView?.parent
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_ar_item, container, false)
        }
        setupRecyclerView()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        itemDecoration?.let {
            recyclerView?.removeItemDecoration(it)
        }
    }
}
