package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syneno.account.ShineImageView
import com.syneno.account.ThumbnailLoader
import com.syneno.bean.ThumbnailBean

/**
 * The personal space grid: one square cell per saved or uploaded item, its picture loaded by a
 * ThumbnailLoader (local file, or fetched from the cloud first). A tap hands the item on.
 */
class ThumbnailAdapter(private val context: Context, private val listener: OnItemClickListener?) :
    RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(bean: ThumbnailBean)
    }

    private val loader = ThumbnailLoader()
    private var items: List<ThumbnailBean> = emptyList()

    fun setData(items: List<ThumbnailBean>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun release() {
        loader.release()
    }

    class ThumbnailViewHolder(private val imageView: ShineImageView) : RecyclerView.ViewHolder(imageView) {
        private var descTag: Any? = null

        fun getDescTag(): Any? = descTag

        fun setDescTag(tag: Any?) {
            descTag = tag
        }

        fun getWidth(): Int = imageView.width.takeIf { it > 0 } ?: imageView.resources.displayMetrics.widthPixels / 2

        fun getHeight(): Int = imageView.height.takeIf { it > 0 } ?: getWidth()

        fun startShine() {
            imageView.setImageDrawable(null)
            imageView.startShine()
        }

        fun loadBitmap(bitmap: Bitmap) {
            imageView.stopShine()
            imageView.setImageBitmap(bitmap)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val imageView = ShineImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_CROP
            minimumHeight = parent.resources.displayMetrics.widthPixels / 3
        }
        return ThumbnailViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val bean = items[position]
        holder.setDescTag(bean)
        loader.loadThumbnail(holder, bean)
        holder.itemView.setOnClickListener(View.OnClickListener { listener?.onItemClick(bean) })
    }

    override fun getItemCount(): Int = items.size
}
