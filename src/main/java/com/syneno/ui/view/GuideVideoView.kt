/*
 * A frame layout that shows a horizontal, page-snapping list of tutorial items, with a panel
 * giving the title, description and a "new" marker for the selected item. Its children are
 * inflated in onFinishInflate, so the lateinit fields and the adapter exist only after that runs.
 * loadTutorials refills the shared tutorialList from a source chosen by tutorialType and passes it
 * to GuideItemAdapter. Selection changes when scrolling settles or when scrollToId is called; it
 * updates the checked flags, selectedBean and the panel. The try button either calls the adapter's
 * guide handling or shows the unsupported-version dialog.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.DeviceUtils
import com.kooky.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.store.SupportVersions
import com.syneno.ui.RippleHelper
import unnamed.GuideItemAdapter
import unnamed.TutorialDataManager
import unnamed.TutorialGuides
import unnamed.toDisplayText

class GuideVideoView : FrameLayout, View.OnClickListener {
  /**
   * Only the try button is handled, and nothing happens when no item is selected. The
   * notifyOnSelect value passed on is the one stored by the last scrollToId call.
   */
  override fun onClick(view: View?) {
    when (view?.id) {
      R.id.fun_try -> {
        selectedBean?.let {
          if (SupportVersions.isSupported(it.sv)) {
            mGuideAdapter.handleGuideClick(it.id, notifyOnSelect)
          } else {
            SupportVersions.showUnsupportedDialog(context)
          }
        }
      }
    }
  }

  /**
   * Written by scrollToId and read on try clicks. It stays false until scrollToId sets it.
   */
  private var notifyOnSelect = false
  private lateinit var mFunTitle: TextView
  private lateinit var mFunDest: TextView
  private lateinit var mFunTry: TextView
  private lateinit var mFunNew: View

  /**
   * Public but assigned in onFinishInflate, so reading it before inflation throws.
   */
  lateinit var mFLayout: FrameLayout
  private lateinit var mClose: RippleImageView
  private lateinit var mRecyclerView: EmptyRecyclerView
  private lateinit var mGuideAdapter: GuideItemAdapter
  private lateinit var mNoDataLayout: ViewGroup
  private var layoutManager: LinearLayoutManager? = null
  /**
   * The adapter receives this same list in its constructor and through updateItems, while
   * loadTutorials clears and refills it in place.
   */
  private val tutorialList: MutableList<TutorialLocalDataBean> = ArrayList()
  private lateinit var pagerSnapHelper: PageSnapHelper
  private var selectedBean: TutorialLocalDataBean? = null
  private var tryListener: OnTryClickListener? = null
  /** Which list loadTutorials reads; setTutorialType sets the same value. */
  @set:JvmName("updateTutorialType")
  var tutorialType: Int = TYPE_FUNCTION


  constructor(context: Context, attrs: AttributeSet?)
      : this(context!!, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
      : super(context, attrs, defStyleAttr)

  /**
   * Does nothing when no item is selected. Otherwise it fills the panel from selectedBean and has
   * the adapter sync playback.
   */
  private fun updateDetail() {
    selectedBean?.run {
      mFunTitle.text = showTitle
      mFunDest.text = showDetailed.toDisplayText()
      mFunNew.visibility = if (newFun) VISIBLE else GONE
      mGuideAdapter.syncPlayback()
    }
  }

  /**
   * Out-of-range indexes are ignored: with 3 items, -1 or 3 does nothing. Index 1 calls
   * playIfReady(1) and playIfReady(2), while the last index prepares only itself. All checked
   * flags are cleared first, so only the chosen item ends up checked.
   */
  private fun selectItem(index: Int) {
    val size = tutorialList.size
    if (index < 0 || size <= index) {
      return
    }

    mGuideAdapter.playIfReady(index)
    if (index < tutorialList.size - 1) {
      mGuideAdapter.playIfReady(index + 1)
    }

    for (item in tutorialList) {
      item.checked = false
    }

    selectedBean = tutorialList[index]
    selectedBean?.checked = true

    updateDetail()
  }

  /**
   * Falls back to 0 when no id matches. Items with an empty id are skipped.
   */
  private fun findIndexById(id: String): Int {
    // Example: with ids "a" and "b", the id "b" returns 1 and an unknown id returns 0.
    val size: Int = tutorialList.size
    for (i in 0 until size) {
      val videoId = tutorialList[i].id
      if (TextUtils.isEmpty(videoId)) {
        continue
      }
      if (videoId == id) {
        return i
      }
    }
    return 0
  }

  fun refreshAdapter() {
    mGuideAdapter.stopAll()
  }

  /**
   * loadTutorials resets selectedBean to the first item. Playback then starts at the first visible
   * position, or at 0 when there is no layout manager. The detail panel is not refreshed.
   */
  fun reset() {
    loadTutorials()
    val playableIndex = layoutManager?.findFirstVisibleItemPosition() ?: 0
    mGuideAdapter.playIfReady(playableIndex)
  }

  /**
   * 切换到指定 ID 的视频（仅选中/定位，不触发外部回调）
   */
  fun scrollToId(id: String, notifyOnSelect: Boolean = false) {
    // notifyOnSelect is stored after selectItem, so it affects only later try clicks, not this
    // selection.
    val position = findIndexById(id)
    mRecyclerView.scrollToPosition(position)
    selectItem(position)
    this.notifyOnSelect = notifyOnSelect
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Read before loadTutorials fills the list, so this is the list size at inflation time.
    val size = tutorialList.size
    LayoutInflater.from(context).inflate(R.layout.activity_guide, this)
    mFLayout = findViewById<FrameLayout>(R.id.title_panel)!!
    mFunTitle = findViewById(R.id.fun_title)!!
    mFunDest = findViewById(R.id.fun_dest)!!
    mFunTry = findViewById(R.id.fun_try)!!
    mFunNew = findViewById(R.id.text_view_new)!!
    mFunTry.setOnClickListener(this)

    mClose = findViewById(R.id.close)!!

    mRecyclerView = findViewById(R.id.recycler_video_view)!!
    mNoDataLayout = findViewById(R.id.no_data_layout)!!

    // LinearLayoutManager starts out vertical, and the orientation is switched to horizontal
    // below.
    layoutManager = LinearLayoutManager(context)
    mRecyclerView.setEmptyView(mNoDataLayout)
    mRecyclerView.layoutManager = layoutManager
    layoutManager?.orientation = RecyclerView.HORIZONTAL

    val outMargin = DeviceUtils.dpToPxInt(10f)
    val itemMaxWidth = DeviceUtils.dpToPxInt(280f)
    val itemSpace = DeviceUtils.dpToPxInt(20f)
    mRecyclerView.addItemDecoration(SpacingDecoration(itemSpace))
    mGuideAdapter = GuideItemAdapter(context, com.kooky.R.layout.pe_guide_video_item2,
        tutorialList)

    // SnapHelper 用于RecyclerView的封装，使其像ViewPager那样滑动
    pagerSnapHelper = PageSnapHelper()
    pagerSnapHelper.attachToRecyclerView(mRecyclerView)
    mRecyclerView.adapter = mGuideAdapter
    mRecyclerView.setItemViewCacheSize(size)
    mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(mRecyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(mRecyclerView, dx, dy)
      }

      override fun onScrollStateChanged(mRecyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(mRecyclerView, newState)
        // When scrolling stops, the first fully visible item becomes selected. If no item is fully
        // visible, the position is RecyclerView.NO_POSITION (-1), which selectItem ignores.
        if (RecyclerView.SCROLL_STATE_IDLE == newState) {
          selectItem(layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0)
        }
      }
    })

    // Adapter actions are forwarded to tryListener with their position, and are dropped when no
    // listener is set.
    mGuideAdapter.setActionListener(object : GuideItemAdapter.ActionListener {
      override fun onActionSelected(position: Int) {
        tryListener?.onItemClick(position)
      }
    })

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      RippleHelper.setViewRipple(mClose)
      RippleHelper.setViewRipple(mFunTry)
    }

    // loadTutorials sets selectedBean to the first item, so updateDetail shows it, and that item
    // is then marked checked. Playback is synced again after a one-second delay.
    loadTutorials()
    updateDetail()
    tutorialList.getOrNull(0)?.checked = true
    postDelayed(object : Runnable {
      override fun run() {
        mGuideAdapter.syncPlayback()
      }
    }, 1000L)
  }

  fun loadTutorials() {
    // The list is cleared first, so index < size never holds and every item is appended. A null
    // source, or any type other than the two constants, leaves the list empty.
    tutorialList.clear()

    if (tutorialType == TYPE_FUNCTION) {
      TutorialGuides.getTutorialList()?.forEachIndexed { index, tutorialLocalDataBean ->
        if (index < tutorialList.size) {
          tutorialList[index] = tutorialLocalDataBean
        } else {
          tutorialList.add(tutorialLocalDataBean)
        }
      }
    } else if (tutorialType == TYPE_VIDEO) {
      TutorialDataManager.getTutorials()?.forEachIndexed { index, tutorialLocalDataBean ->
        if (index < tutorialList.size) {
          tutorialList[index] = tutorialLocalDataBean
        } else {
          tutorialList.add(tutorialLocalDataBean)
        }
      }
    }

    // Checked flags from before the reload are kept on the beans, and the panel is not updated
    // here.
    mGuideAdapter.updateItems(tutorialList)
    // 默认选中第一个视频
    selectedBean = tutorialList.getOrNull(0)
  }

  fun setCancelClickListener(listener: OnClickListener) {
    mClose.setOnClickListener(listener)
  }

  fun setCloseVisible(visibility: Int) {
    mClose.setVisibility(visibility)
  }

  fun setOnTryClickListener(listener: OnTryClickListener) {
    tryListener = listener
  }

  /**
   * This does not reload. The new type is used on the next loadTutorials or reset call.
   */
  fun setTutorialType(type: Int) {
    tutorialType = type
  }

  /**
   * refreshAdapter only calls stopAll, whereas this calls releaseAll on the adapter. Neither one
   * reloads the list.
   */
  fun release() {
    mGuideAdapter.releaseAll()
  }

  interface OnTryClickListener {
    fun onItemClick(position: Int)
  }

  private class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State) {
      // Spacing is added to both sides of every item, so neighbours end up 2 × itemSpace apart,
      // which is 40 dp for 20 dp.
      outRect.left += spacing
      outRect.right += spacing
    }
  }

  /**
   * Values for tutorialType: 1 reads TutorialGuides and 2 reads TutorialDataManager.
   */
  companion object {
    val TYPE_VIDEO = 2
    val TYPE_FUNCTION = 1
  }
}
