/*
 * Wraps one item layout so callers can set its label, icon, badge, visibility and clicks without
 * looking up child views themselves. Each factory finds or inflates a root ViewGroup and passes it
 * to create. create looks up a fixed set of child ids once, then applies the optional label, icon
 * and click listener. Later calls use those cached views through null-safe calls, so a child
 * missing from the layout, or a null root, makes the matching call do nothing. The root view's tag
 * holds the holder, so code that has only the view can get the holder back.
 */
package com.syneno.ui

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.kooky.R
import com.syneno.ui.view.CircleFillProgressView

class ItemViewHolder {

    private var rootView: ViewGroup? = null

    /**
     * Written only by setTag. It is kept apart from the root view's tag, which create sets to the
     * holder itself.
     */
    private var tag: Any? = null

    private var maskView: View? = null

    private var imageView: ImageView? = null

    private var textView: TextView? = null

    /**
     * Hidden each time showImageResource sets an icon, so only imageView shows a resource image.
     */
    private var radiusImageView: ImageView? = null

    private var newFlagView: ImageView? = null

    private var downloadView: ImageView? = null

    private var progressContainer: ViewGroup? = null

    private var circleProgressView: CircleFillProgressView? = null

    private var crownView: ImageView? = null

    private var progressText: TextView? = null

    companion object {
        /**
         * Looks up the container by id inside parentView. If the id is missing or names a view
         * that is not a ViewGroup, the safe cast gives null and every call on the holder does
         * nothing.
         */
        fun bindFromParent(parentView: ViewGroup,
                           id: Int,
                           textRes: Int?,
                           imageRes: Int?,
                           clickListener: View.OnClickListener?): ItemViewHolder {
            return create(
                    activity = null,
                    viewGroup = parentView.findViewById<View>(id) as? ViewGroup,
                    textRes = textRes,
                    imageRes = imageRes,
                    clickListener = clickListener
            )
        }

        fun inflateFromActivity(activity: Activity,
                                resId: Int,
                                textRes: Int?,
                                imageRes: Int?,
                                clickListener: View.OnClickListener?): ItemViewHolder {
            // Inflated without a parent, so the root is detached and the caller must add it to a
            // container.
            val inflate = activity.layoutInflater.inflate(resId, null)
            val viewGroup = inflate as? ViewGroup
            // A generated id lets the detached root be found by id once it is added, without
            // clashing with ids already in use.
            viewGroup?.id = View.generateViewId()
            return create(
                    activity = activity,
                    viewGroup = viewGroup,
                    textRes = textRes,
                    imageRes = imageRes,
                    clickListener = clickListener
            )
        }

        fun inflateFromContext(context: Context,
                               resId: Int,
                               textRes: Int?,
                               imageRes: Int?,
                               clickListener: View.OnClickListener?): ItemViewHolder {
            val inflate = LayoutInflater.from(context).inflate(resId, null)
            val viewGroup = inflate as? ViewGroup
            viewGroup?.id = View.generateViewId()
            return create(
                    activity = null,
                    viewGroup = viewGroup,
                    textRes = textRes,
                    imageRes = imageRes,
                    clickListener = clickListener
            )
        }

        /**
         * Binds a container that already sits in the activity's layout, with its label.
         */
        fun bind(activity: Activity, viewGroup: ViewGroup?, textRes: Int): ItemViewHolder {
            return create(activity, viewGroup, textRes)
        }

        fun inflate(activity: Activity,
                    resId: Int,
                    textRes: Int?,
                    imageRes: Int?,
                    clickListener: View.OnClickListener?): ItemViewHolder {
            return inflateFromActivity(activity, resId, textRes, imageRes, clickListener)
        }

        fun create(activity: Activity?,
                   viewGroup: ViewGroup?,
                   textRes: Int? = null,
                   imageRes: Int? = null,
                   clickListener: View.OnClickListener? = null): ItemViewHolder {
            val holder = ItemViewHolder()
            holder.rootView = viewGroup
            holder.getRootView()?.setTag(holder)

            // Each lookup may return null when the layout has no view with that id, and the
            // setters below skip such views.
            holder.imageView = viewGroup?.findViewById(R.id.image_view)
            holder.radiusImageView = viewGroup?.findViewById(R.id.radius_image_view)
            holder.textView = viewGroup?.findViewById(R.id.text_view)
            holder.newFlagView = viewGroup?.findViewById(R.id.newflag_view)
            holder.crownView = viewGroup?.findViewById(R.id.iv_crown)
            holder.downloadView = viewGroup?.findViewById(R.id.download_view)
            holder.circleProgressView = viewGroup?.findViewById(R.id.circle_progress_bar)
            holder.progressContainer = viewGroup?.findViewById(R.id.circle_progress_bar_container)
            holder.progressText = viewGroup?.findViewById(R.id.tv_progress)
            holder.maskView = viewGroup?.findViewById(R.id.mask)

            // A label id shows the text view. No id hides it with GONE, so it takes no space.
            if (textRes != null) {
                holder.getTextView()?.visibility = View.VISIBLE
                holder.setText(textRes)
            } else {
                holder.getTextView()?.visibility = View.GONE
            }
            // Without an image id, the icon views keep whatever the layout declares.
            if (imageRes != null) {
                holder.showImageResource(imageRes)
            }
            if (clickListener != null) {
                holder.setOnClickListener(clickListener)
            }
            return holder
        }
    }

    fun getRootView(): ViewGroup? = rootView

    fun getContainer(): ViewGroup? = rootView

    fun setIcon(imageRes: Int) {
        showImageResource(imageRes)
    }

    fun setOnItemClickListener(clickListener: View.OnClickListener) {
        setOnClickListener(clickListener)
    }

    /**
     * The badge is the item's "new" flag.
     */
    fun setBadgeVisible(visible: Boolean) {
        newFlagView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sets the resource and makes imageView visible while hiding radiusImageView, so the two icon
     * views never show at once after this call.
     */
    fun showImageResource(imageRes: Int) {
        imageView?.setImageResource(imageRes)
        imageView?.visibility = View.VISIBLE
        radiusImageView?.visibility = View.GONE
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden item gives up its space in the parent layout.
     */
    fun setItemVisible(visible: Boolean) {
        if (visible) {
            rootView?.visibility = View.VISIBLE
        } else {
            rootView?.visibility = View.GONE
        }
    }

    fun getImageView(): ImageView? = imageView

    fun getTextView(): TextView? = textView

    fun setText(res: Int) {
        textView?.setText(res)
    }

    fun setVisibility(visibility: Int) {
        rootView?.visibility = visibility
    }

    fun setTag(tag: Any?) {
        this.tag = tag
    }

    fun setBackground(background: Drawable?) {
        rootView?.background = background
    }

    /**
     * The listener goes on the root, so taps on the item's area reach it unless a child handles
     * the click itself.
     */
    fun setOnClickListener(clickListener: View.OnClickListener) {
        rootView?.setOnClickListener(clickListener)
    }

    /**
     * The TextView textSize property takes scaled pixels (sp).
     */
    fun setTextSize(size: Float) {
        textView?.textSize = size
    }

    fun setTextColor(color: Int) {
        textView?.setTextColor(color)
    }

    fun <T : View> findView(id: Int): T? {
        // NO_ID returns null at once without searching. Otherwise the caller chooses T and nothing
        // here checks the view's type.
        if (id == View.NO_ID) return null
        return rootView?.findViewById(id)
    }
}
