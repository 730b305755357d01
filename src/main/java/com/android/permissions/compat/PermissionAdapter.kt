package com.android.permissions.compat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.kooky.R

/**
 * One row per permission: icon, title and message; a tap goes to the item listener.
 */
class PermissionAdapter(
    private val context: Context,
    private var permissions: Array<PermissionBean>?,
    @LayoutRes private val layoutId: Int,
    private val itemClickListener: AppSettingsDialog.ItemClickListener?
) : BaseAdapter() {

    fun setData(permissions: Array<PermissionBean>?) {
        this.permissions = permissions
        notifyDataSetChanged()
    }

    override fun getCount(): Int = permissions?.size ?: 0

    override fun getItem(position: Int): PermissionBean? = permissions?.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        val bean = getItem(position) ?: return view
        val icon = view.findViewById<ImageView>(R.id.icon)
        if (bean.getIcon() != 0) icon?.setImageResource(bean.getIcon())
        view.findViewById<TextView>(R.id.tv_title)?.text = bean.getTitle()
        view.findViewById<TextView>(R.id.tv_body)?.text = bean.getMsg()
        view.setOnClickListener { itemClickListener?.onItemClick(bean, position) }
        return view
    }
}
