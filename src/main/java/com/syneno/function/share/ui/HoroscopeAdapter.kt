/*
 * Shows a list of ConstellationBean items in two kinds of cell, chosen for each item by whether
 * overallLucky is set. getItemViewType picks the kind, and onCreateViewHolder builds a
 * HoroscopeRankView or HoroscopeContentView for it. onBindViewHolder then casts the holder back
 * and passes the bean to that view's bind method. The rankKey given to the adapter only changes
 * how rank views are constructed.
 */
package com.syneno.function.share.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syneno.function.http.bean.ConstellationBean
import com.syneno.function.ar.ui.widget.HoroscopeContentView
import com.syneno.function.ar.ui.widget.HoroscopeRankView
import unnamed.ArAdapterBase

/**
 * Only whether rankKey is null is used; its text is never passed on to the views.
 */
internal class HoroscopeAdapter(private val rankKey: String?) : ArAdapterBase<ConstellationBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // Any view type other than CELL_TYPE_RANK gets a content view.
        if (viewType != CELL_TYPE_RANK) {
            val view = HoroscopeContentView(parent.context)
            holder = HoroscopeContentHolder(view)
        } else {
            // With a rankKey the rank view is built with a fixed reportType; without one it uses
            // the constructor's default.
            if(rankKey != null) {
                val view =
                    HoroscopeRankView(
                        parent.context,
                        reportType = "KEY_PERSON_REPORT_CODE_aws"
                    )
                holder = HoroscopeRankHolder(view)
            }else {
                val view = HoroscopeRankView(parent.context)
                holder = HoroscopeRankHolder(view)
            }

        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Items must be non-null; a null entry at this position throws here.
        val bean = getItems()[position]!!
        when (viewType) {
            CELL_TYPE_CONTENT -> {
                val contentHolder = holder as HoroscopeContentHolder
                contentHolder.bind(bean)
            }
            CELL_TYPE_RANK -> {
                val rankHolder = holder as HoroscopeRankHolder
                rankHolder.bind(bean)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val bean = getItems()[position]!!
        // Example: a bean with overallLucky set yields 1 (rank), and one with overallLucky null
        // yields 0 (content).
        return if (bean.overallLucky != null) CELL_TYPE_RANK else CELL_TYPE_CONTENT
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list shifts.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    private class HoroscopeContentHolder(itemView: HoroscopeContentView) : RecyclerView.ViewHolder(itemView) {

        private val contentView: HoroscopeContentView = itemView

        fun bind(bean: ConstellationBean) {
            contentView.bindConstellation(bean)
        }
    }

    class HoroscopeRankHolder(itemView: HoroscopeRankView) : RecyclerView.ViewHolder(itemView) {

        private val rankView: HoroscopeRankView = itemView

        fun bind(bean: ConstellationBean) {
            rankView.bindLucky(bean)
        }
    }

    companion object {
        const val CELL_TYPE_CONTENT = 0
        const val CELL_TYPE_RANK = 1
    }

}
