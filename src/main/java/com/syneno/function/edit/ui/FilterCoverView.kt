/*
 * A RelativeLayout-based cover that inflates one layout and switches among four child panels
 * (default, download, progress and clear) by an integer state. Both constructors look up the same
 * child views and attach click handling to three panels, and onFinishInflate then puts the view in
 * state 0. Only a click on the default panel reaches DefaultClickListener. Callers restyle the
 * default and clear panels through the color filter, background and icon setters.
 */
package com.syneno.function.edit.ui

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.android.absbase.utils.ResourceUtils
import com.kooky.R

class FilterCoverView : RelativeLayout, View.OnClickListener {
  companion object

  /**
   * Runs before either constructor body, so the findViewById lookups below search already inflated
   * children; with this view as the root, the children are attached here and the returned view is
   * this layout itself.
   */
  @JvmField val rootView: View? = View.inflate(context, R.layout.filter_cover_layout, this)
  private var defaultLayout: RelativeLayout? = null
  private var downloadLayout: RelativeLayout? = null
  private var progressLayout: RelativeLayout? = null
  private var clearLayout: RelativeLayout? = null
  private var clearImage: ImageView? = null
  private var extraIcon: ImageView? = null
  private var defaultIcon: ImageView? = null
  private var clearIcon: ImageView? = null
  private var settingIcon: ImageView? = null
  private var progressBar: ProgressBar? = null
  var start: Int = 10
  var second: Int = 30
  var mode: Int = 0
  var mDefaultClickListener: DefaultClickListener? = null

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    defaultLayout = rootView?.findViewById(R.id.rl_filter_select_default)
    downloadLayout = rootView?.findViewById(R.id.rl_filter_select_download)
    progressLayout = rootView?.findViewById(R.id.rl_filter_select_progress_bar)
    clearLayout = rootView?.findViewById(R.id.rl_filter_clear)
    // clearImage and clearIcon both look up filter_clear, so they refer to the same view.
    clearImage = rootView?.findViewById(R.id.filter_clear)
    extraIcon = rootView?.findViewById(R.id.filter_extra_icon)
    defaultIcon = rootView?.findViewById(R.id.filter_select_default)
    clearIcon = rootView?.findViewById(R.id.filter_clear)
    settingIcon = rootView?.findViewById(R.id.filter_setting)
    progressBar = rootView?.findViewById(R.id.filter_select_progress_bar)
    // Progress values for this bar are on a 0 to 100 scale.
    progressBar?.max = 100
    // Only these three panels get the listener; the clear panel receives none here.
    defaultLayout?.setOnClickListener(this)
    downloadLayout?.setOnClickListener(this)
    progressLayout?.setOnClickListener(this)
    // Reassigns the same values the property initializers already give.
    start = 10
    second = 30
  }

  /**
   * Same lookups and wiring as the two-argument constructor, plus a default style attribute.
   */
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
      defStyle) {
    defaultLayout = rootView?.findViewById(R.id.rl_filter_select_default)
    downloadLayout = rootView?.findViewById(R.id.rl_filter_select_download)
    progressLayout = rootView?.findViewById(R.id.rl_filter_select_progress_bar)
    clearLayout = rootView?.findViewById(R.id.rl_filter_clear)
    clearImage = rootView?.findViewById(R.id.filter_clear)
    extraIcon = rootView?.findViewById(R.id.filter_extra_icon)
    defaultIcon = rootView?.findViewById(R.id.filter_select_default)
    clearIcon = rootView?.findViewById(R.id.filter_clear)
    settingIcon = rootView?.findViewById(R.id.filter_setting)
    progressBar = rootView?.findViewById(R.id.filter_select_progress_bar)
    progressBar?.max = 100
    defaultLayout?.setOnClickListener(this)
    downloadLayout?.setOnClickListener(this)
    progressLayout?.setOnClickListener(this)
    start = 10
    second = 30
  }

  /**
   * Shows exactly one panel: 0 default, 1 download, 2 progress, 3 clear. For example,
   * applyState(2) leaves only progressLayout visible; any other status changes no visibility.
   */
  fun applyState(status: Int) {
      when (status) {
        0 -> {
          defaultLayout?.visibility = View.VISIBLE
          downloadLayout?.visibility = View.GONE
          progressLayout?.visibility = View.GONE
          clearLayout?.visibility = View.GONE
        }
        1 -> {
          defaultLayout?.visibility = View.GONE
          downloadLayout?.visibility = View.VISIBLE
          progressLayout?.visibility = View.GONE
          clearLayout?.visibility = View.GONE
        }
        2 -> {
          defaultLayout?.visibility = View.GONE
          downloadLayout?.visibility = View.GONE
          progressLayout?.visibility = View.VISIBLE
          clearLayout?.visibility = View.GONE
        }
        3 -> {
          defaultLayout?.visibility = View.GONE
          downloadLayout?.visibility = View.GONE
          progressLayout?.visibility = View.GONE
          clearLayout?.visibility = View.VISIBLE
        }
      }
  }

  /**
   * Returns the clear panel, on which this view sets no click listener of its own.
   */
  fun getMRelativeClear(): RelativeLayout? {
    return clearLayout
  }

  /**
   * icon uses the same numbers as applyState: 0 targets the default icon, 3 the clear image; any
   * other value is ignored.
   */
  fun setIconResource(resource: Int, icon: Int) {
      when (icon) {
        0 -> defaultIcon?.setImageResource(resource)
        3 -> clearImage?.setImageResource(resource)
      }
  }

  /**
   * Download and progress panels also route here but trigger nothing; with no listener set, a
   * default click does nothing.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.rl_filter_select_default -> {
        mDefaultClickListener?.onDefaultClick()
      }
    }
  }

  /**
   * A view inflated from XML starts showing only the default panel.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    applyState(0)
  }

  /**
   * SRC_IN tints the clear panel's background; null removes the filter.
   */
  fun setClearColorFilter(color: Int?) {
    val background = clearLayout?.background
    if (color != null) {
      background?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    } else {
      background?.setColorFilter(null)
    }
  }

  /**
   * Uses SRC_ATOP on the default panel's background, unlike SRC_IN for the clear panel; null
   * removes the filter.
   */
  fun setLayoutColorFilter(color: Int?) {
    val background = defaultLayout?.background
    if (color != null) {
      background?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    } else {
      background?.setColorFilter(null)
    }
  }

  /**
   * The filter from setLayoutColorFilter sits on whichever drawable was the background when it was
   * called; null removes the background.
   */
  fun setRelativeLayoutResId(resId: Int?) {
    if (resId != null) {
      defaultLayout?.background = ResourceUtils.getDrawable(resId)
    } else {
      defaultLayout?.background = null
    }
  }

  /**
   * Takes View.VISIBLE, INVISIBLE or GONE and passes it straight to the setting icon.
   */
  fun setSettingVisibility(visibility: Int) {
    settingIcon?.visibility = visibility
  }

  interface DefaultClickListener {
    fun onDefaultClick()
  }
}
