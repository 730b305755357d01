/*
 * Binds a list of ItemSpec entries to recycled row views. Each row shows a rounded thumbnail or
 * plain text by item type, an optional lock badge, and a raised, bold look when selected. select
 * enables exactly one item and refreshes the list; getView then styles each row from the item's
 * isEnabled, not from selectedPosition. Rows keep a ViewHolder in their tag, and every bind resets
 * what an earlier use of the row may have changed: image, margins, lift and text style.
 * Construction needs an Activity context for its layout inflater.
 */
package unnamed

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.billing.Billing
import com.syneno.function.edit.ui.FilterCoverView
import com.syneno.media.BitmapSaver

class FilterAdapter(mContext: Context, mData: List<ItemSpec>, private val viewType: Int) : ArrayAdapter<ItemSpec?>(mContext, 0, mData) {

    private val context: Context = mContext
    private var items: List<ItemSpec>? = mData
    /**
     * Starts at 1 here, but the init block at the end of the class runs after this initializer and
     * sets it to 0.
     */
    private var selectedPosition = 1
    private var clickListener: FilterCoverView.DefaultClickListener? = null

    /**
     * Id given to originalImage when viewType is BEAUTY_MODE_ORG.
     */
    private val thumbId = 1001
    private var thumbRadius = ResourceUtils.getDimension(R.dimen.new_filter_thumb_radius)
    private var originalImage: ImageView? = null
    private val inflater: LayoutInflater
    private val textHeight: Int
    private val filterHeight: Int
    private val originalBgColor: Int

    /**
     * Disables every item, enables the one at position, then notifyDataSetChanged rebinds all rows
     * so only that row shows its cover and lift. Position must be inside the list.
     */
    fun select(position: Int, view: View) {
        selectedPosition = position
        val layout = view as RelativeLayout
        if (items != null) {
            for (item in items!!) {
                item.isEnabled = false
            }
        }
        if (items != null && items!![position] != null) {
            items!![position]!!.isEnabled = true
        }
        notifyDataSetChanged()
    }

    /**
     * items is assigned only at construction, from the non-null mData.
     */
    override fun getCount(): Int = items!!.size

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        var rootView: View? = view
        // Set to false only when inflation returns null; getView then returns the parent in place
        // of a row.
        var validParent = true
        val holder: ViewHolder
        if (rootView == null) {
            holder = ViewHolder()
            rootView = inflater.inflate(R.layout.age_item, null)
            if (rootView != null) {
                holder.imageView = rootView.findViewById<ImageView>(R.id.filter_item_image)
                holder.lockView = rootView.findViewById<ImageView>(R.id.filter_item_lock)
                holder.textView = rootView.findViewById<TextView>(R.id.filter_item_text)
                holder.itemLayout = rootView.findViewById<FrameLayout>(R.id.fl_item_filter)
                // Margins from the inflated layout are saved once per row. Binds for positions
                // other than 0 restore them after the row has been used at position 0.
                val defaultParams = holder.itemLayout?.layoutParams as? ViewGroup.MarginLayoutParams
                holder.defaultLeftMargin = defaultParams?.leftMargin ?: 0
                holder.defaultRightMargin = defaultParams?.rightMargin ?: 0
                holder.coverView = rootView.findViewById<FilterCoverView>(R.id.rl_filter_select)
                rootView.setTag(holder)
            } else {
                validParent = false
            }
        } else {
            // Recycled row: reuse the holder stored in its tag.
            holder = rootView.getTag() as ViewHolder
        }

        val resources = AppHelper.getContext().resources
        if (items == null) {
            return if (validParent) {
                rootView!!
            } else {
                parent
            }
        }
        val item = items!![i]
        val type = item.type

        // Cover visibility follows isEnabled. Its click listener is reassigned on each bind
        // because rows are reused.
        holder.coverView?.visibility = if (item.isEnabled) View.VISIBLE else View.GONE
        holder.coverView?.mDefaultClickListener = clickListener
        holder.coverView?.setSettingVisibility(View.GONE)
        holder.coverView?.setLayoutColorFilter(Color.WHITE)
        if (item.isEnabled) {
            holder.textView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            holder.textView?.setTextColor(resources.getColor(R.color.new_camera_text_color_black))
            holder.textView?.background = null
            // Selected rows animate up 7 dp over 300 ms, and the text is brought in front of the
            // raised layout.
            ObjectAnimator.ofFloat(holder.itemLayout, "translationY", -DeviceUtils.dpToPx(7f)).setDuration(300).start()
            holder.textView?.bringToFront()
        } else {
            // Unselected rows snap back to 0 without animation, which also clears the lift of a
            // recycled, previously selected row.
            holder.itemLayout?.translationY = 0f
            holder.textView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            holder.textView?.setTextColor(resources.getColor(R.color.new_camera_text_color))
            holder.textView?.background = resources.getDrawable(R.drawable.shape_camera_filter_item_text_bg)
        }

        val billing = Billing
        // The lock shows only when count is 0, isPurchaseGated is false and isSplashEnabled is
        // true; any other combination hides it.
        if (item.count == 0 && !billing.isPurchaseGated() && billing.isSplashEnabled) {
            holder.lockView?.visibility = View.VISIBLE
        } else {
            holder.lockView?.visibility = View.GONE
        }

        // Cleared first so a recycled row does not keep the previous item's thumbnail. Type 3
        // items and a null rounding result leave it empty.
        holder.imageView?.setImageBitmap(null as Bitmap?)
        // Position 0 gets no left margin and a 6 dp right margin; every other position gets the
        // saved defaults back.
        if (i == 0) {
            val layoutParams = holder.itemLayout?.layoutParams
            val params: ViewGroup.MarginLayoutParams? = if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null
            params?.leftMargin = 0
            params?.rightMargin = DeviceUtils.dpToPxInt(6f)
            holder.itemLayout?.layoutParams = params
        } else {
            val params = holder.itemLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                params.leftMargin = holder.defaultLeftMargin
                params.rightMargin = holder.defaultRightMargin
                holder.itemLayout?.layoutParams = params
            }
        }
        when (type) {
            1 -> {
                holder.textView?.text = item.name
                val bm: Bitmap?
                bm = BitmapFactory.decodeResource(resources, item.priority)
                // Corners are rounded to the new_filter_thumb_radius dimension; a null result
                // keeps the cleared image.
                val roundBitmap = BitmapSaver.roundCorners(bm, thumbRadius)
                if (roundBitmap != null) {
                    holder.imageView?.setImageBitmap(roundBitmap)
                }
            }

            // Text-only items: the name is shown and no image is set.
            3 -> {
                holder.textView?.setText(item.name)
                holder.textView?.setVisibility(View.VISIBLE)
            }
        }
        return if (validParent) {
            rootView!!
        } else {
            parent
        }
    }

    override fun isEnabled(position: Int): Boolean {
        return super.isEnabled(position)
    }

    private inner class ViewHolder {
        var imageView: ImageView? = null
        var lockView: ImageView? = null
        var textView: TextView? = null
        var itemLayout: FrameLayout? = null
        var coverView: FilterCoverView? = null
        var defaultLeftMargin = 0
        var defaultRightMargin = 0
    }

    override fun getItem(position: Int): ItemSpec? {
        // Positions at or past the end give null instead of an index error.
        return if (position < items!!.size && (items != null) && (items!![position] != null)) {
            items!![position]
        } else {
            null
        }
    }

    companion object {
        const val BEAUTY_MODE_ORG = 1
    }

    init {
        // The cast fails unless the adapter is built with an Activity context.
        inflater = (mContext as Activity).layoutInflater
        textHeight =
                mContext.resources.getDimensionPixelSize(R.dimen.filter_text_height)
        filterHeight =
                mContext.resources.getDimensionPixelSize(R.dimen.filter_height)
        originalBgColor = mContext.resources.getColor(R.color
                .filter_original_tv_bg)
        // Only BEAUTY_MODE_ORG builds originalImage: a filterHeight-square view with a centered
        // image and id thumbId. Other view types leave it null.
        if (viewType == BEAUTY_MODE_ORG) {
            originalImage = ImageView(mContext)
            originalImage!!.layoutParams = RelativeLayout.LayoutParams(filterHeight, filterHeight)
            originalImage!!.scaleType = ImageView.ScaleType.CENTER
            originalImage!!.setId(thumbId)
        }

        selectedPosition = 0
    }
}
