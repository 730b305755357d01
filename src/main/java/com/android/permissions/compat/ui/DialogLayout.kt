package com.android.permissions.compat.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.OnClickListener
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes

import com.android.permissions.compat.AppSettingsDialog
import com.android.permissions.compat.PermissionAdapter
import com.android.permissions.compat.PermissionBean
import com.android.permissions.compat.R

open class DialogLayout : RelativeLayout, OnClickListener {
    private var listView: ListView? = null
    private var adapter: PermissionAdapter? = null
    private var itemClickListener: AppSettingsDialog.ItemClickListener? = null
    @LayoutRes private var layoutId = R.layout.sdk_permission_list_item

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {}

    open fun bindListView() {
        val any = findViewById<View>(R.id.list_view)
        // If the list_view child is not a ListView, listView stays null and setData and
        // setLayoutId change nothing.
        val view = if (any is ListView) any else null
        this.listView = view
    }

    fun getItemClickListener(): AppSettingsDialog.ItemClickListener? = itemClickListener

    fun setItemClickListener(itemClickListener: AppSettingsDialog.ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    open fun setLayoutId(@LayoutRes layoutId: Int) {
        this.layoutId = layoutId

        // The adapter is created only once, so a later call changes the stored id but not the
        // layout of an existing adapter.
        if (adapter == null) {
            adapter = PermissionAdapter(context, null, layoutId, itemClickListener)
        }

        listView?.adapter = adapter
    }

    open fun setData(permissions: Array<PermissionBean>?) {
        listView?.let { list ->
            val visible = if (permissions != null && permissions.isNotEmpty()) {
                // An adapter made here takes the layoutId and listener current at this moment;
                // later changes to either do not reach it.
                if (adapter == null) {
                    adapter = PermissionAdapter(context, permissions, layoutId, itemClickListener)
                }
                adapter?.setData(permissions)
                list.adapter = adapter
                View.VISIBLE
            } else {
                View.GONE
            }
            list.visibility = visible
        }
    }

    fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The list is bound only after inflation, so data set before this point is dropped.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindListView()
    }

    override fun onClick(v: View) = Unit
}
