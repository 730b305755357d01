package com.syneno.function.camera.widget

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R
import com.syneno.bean.EmojiCategory
import com.syneno.function.camera.ARAdapter
import unnamed.EmojiPage

/**
 * The AR items of each category as one horizontal row, the second tab of [ARLayout].
 */
class ArListFragment : ArBaseFragment(), ARAdapter.OnItemClickListener {

    private var recyclerView: RecyclerView? = null
    private var arAdapter: ARAdapter? = null
    private var arDataList: List<EmojiCategory> = arrayListOf()
    private var itemClickListener: ARLayout.ArItemClickListener? = null

    companion object Factory {
        fun newInstance(funType: Int): ArListFragment {
            val fragment = ArListFragment()
            fragment.arguments = Bundle().apply { putInt("fun_type", funType) }
            return fragment
        }
    }

    override fun getLayoutMode(): Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_ar_item, container, false)
        val context = root.context
        val adapter = ARAdapter(context)
        adapter.setData(EmojiPage.fromEmojiPages(arDataList))
        adapter.setClickListener(this)
        arAdapter = adapter
        recyclerView = root.findViewById<RecyclerView>(R.id.ar_recycler)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setAdapter(adapter)
        }
        return root
    }

    override fun onItemClick(position: Int, bean: EmojiPage, currentType: Resources?) {
        itemClickListener?.onItemClick(position, bean, currentType)
    }

    override fun setArLayoutListener(listen: ARLayout.ArItemClickListener) {
        itemClickListener = listen
    }

    override fun onDataLoaded(dataList: List<EmojiCategory>) {
        arDataList = dataList
        arAdapter?.apply {
            setData(EmojiPage.fromEmojiPages(dataList))
            notifyDataSetChanged()
        }
    }

    override fun onDataCleared() {
        arAdapter?.resetSelection()
    }
}
