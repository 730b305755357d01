/*
 * Shows a list of image beans in a RecyclerView. Each row loads the bean's URI into its image view
 * and has a delete button. A tap on the button removes that entry and redraws the whole list.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R
import com.syneno.bean.BitmapBean
import com.syneno.glide.ImageLoader

class AnnexImageAdapter(private val context: Context, layoutId: Int) : ArAdapterBase<BitmapBean>() {
    private val layoutId: Int = layoutId

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val bitmapBean = items[position]
        // A null bean or a bean without a URI passes null to the loader.
        ImageLoader.loadSimple(bitmapBean?.uri?.toString(),
            viewHolder.findView<View>(R.id.iv_image) as ImageView)
        viewHolder.findView<ImageView>(R.id.iv_delete)
            .setOnClickListener { v: View? ->
                items.removeAt(position)
                notifyDataSetChanged()
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder.from(context, parent, layoutId)
    }

    /**
     * Ids equal positions, so every id after a removed item changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
