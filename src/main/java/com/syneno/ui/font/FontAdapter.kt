package com.syneno.ui.font

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import unnamed.FontManager
import com.syneno.function.store.EffectBean
import unnamed.ArAdapterBase

/**
 * The fonts of the text bar, one FontListItem each; the selected font is highlighted.
 */
class FontAdapter : ArAdapterBase<EffectBean>() {
    private var selectedPosition = 0

    fun setFonts(fonts: List<EffectBean>?) {
        setData(fonts)
        notifyDataSetChanged()
    }

    fun getFonts(): List<EffectBean> = items

    /** Highlights the font at position; the view, when given, is the tapped item. */
    fun selectFont(position: Int, view: View?) {
        val previous = selectedPosition
        selectedPosition = position
        view?.isSelected = true
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = FontListItem(parent.context)
        item.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPxInt(parent.context, 40f))
        item.setBackgroundColor(Color.TRANSPARENT)
        return object : RecyclerView.ViewHolder(item) {}
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder.itemView as FontListItem
        val effect = getItem(position) ?: return
        // A font not yet on the device shows its title in the default face.
        val typeface: Typeface? = try {
            FontManager.createTypeface(effect)
        } catch (e: Exception) {
            null
        }
        item.bind(if (typeface != null) "Abc" else effect.title ?: effect.name ?: "", typeface)
        item.isSelected = position == selectedPosition
        item.setBackgroundColor(if (position == selectedPosition) 0x33FF4A6E else Color.TRANSPARENT)
    }
}
