/*
 * Binds a carousel of banner cells that looks endless: the item count is Integer.MAX_VALUE, and
 * each position picks its image and caption by modulo over the two supplied lists, so the lists
 * cycle independently of each other. The inherited data list is not read here.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.kooky.R
import com.syneno.bean.BitmapBean
import com.syneno.ui.view.BannerBean

class BannerAdapter(private val context: Context, private val layoutId: Int,
                    private val stringRes: ArrayList<String>, private val bannerStyle: ArrayList<BannerBean>) : ArAdapterBase<BitmapBean>() {

    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as? ItemViewHolder
        // Positions wrap around. With 3 styles and 2 strings, position 4 shows style 1 and string
        // 0, and an empty list skips its part of the binding.
        if (bannerStyle.size > 0 && viewHolder != null) {
            Glide.with(context)
                    .load(bannerStyle[position % bannerStyle.size].resId)
                    .into(viewHolder.findView<ImageView>(R.id.iv_small_banner)!!)
        }
        if (viewHolder != null) {
            val textView = viewHolder.findView(R.id.tv_small_banner_text) as TextView?
            if (textView != null && stringRes.size > 0) {
                textView.text=stringRes[position % stringRes.size]
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return ItemViewHolder.inflate3(context, parent, layoutId)
    }
}
