/*
 * Binds a fixed nine-cell grid in which position i pairs the i-th background shape with the i-th
 * banner image. onCreateViewHolder builds a FrameLayout holding one GridImageView, and
 * onBindViewHolder depends on that shape, reading child 0 as the ImageView. The count follows
 * backgroundResIds, so imageResIds must be at least as long.
 */
package com.syneno.account

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R

internal class BannerGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every bind appends its frame and image pair, so a holder rebound after recycling is added
     * again.
     */
    private val pairs = ArrayList<Pair<ViewGroup, ImageView>>()
    private val backgroundResIds: List<Int> = listOf(R.drawable.shape_bg_grid_view_red,
            R.drawable.shape_bg_grid_view_orange,
            R.drawable.shape_bg_grid_view_yellow,
            R.drawable.shape_bg_grid_view_pink,
            R.drawable.shape_bg_grid_view_purple,
            R.drawable.shape_bg_grid_view_blue,
            R.drawable.shape_bg_grid_view_cyan,
            R.drawable.shape_bg_grid_view_green,
            R.drawable.shape_bg_grid_view_yellow_green)

    private val imageResIds: List<Int> = listOf(R.drawable.signin_banner_module_1,
            R.drawable.signin_banner_module_2,
            R.drawable.signin_banner_module_3,
            R.drawable.signin_banner_module_4,
            R.drawable.signin_banner_module_5,
            R.drawable.signin_banner_module_6,
            R.drawable.signin_banner_module_7,
            R.drawable.signin_banner_module_8,
            R.drawable.signin_banner_module_9)

    override fun getItemCount(): Int = backgroundResIds.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val frameLayout = holder.itemView as FrameLayout
        val gridItemView = frameLayout.getChildAt(0) as ImageView

        // Both lists use the same index; for example, position 2 gets the yellow shape and the
        // third banner module.
        val resImg = imageResIds[i]
        val resBg = backgroundResIds[i]

        // Set on each bind because a recycled frame may still carry another position's background.
        frameLayout.background = frameLayout.resources.getDrawable(resBg)

        pairs.add(Pair(frameLayout, gridItemView))
        gridItemView.setImageResource(resImg)
    }

    /**
     * The frame and image both fill the width and wrap their height, and CENTER_CROP fills the
     * image's box. The frame is passed as both holder arguments.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val frameLayout = FrameLayout(context)
        frameLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        frameLayout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        frameLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val gridItemView = GridImageView(context)
        gridItemView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        gridItemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        gridItemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        gridItemView.scaleType = ImageView.ScaleType.CENTER_CROP
        frameLayout.addView(gridItemView)
        return GridViewHolder(frameLayout, frameLayout)
    }
}
