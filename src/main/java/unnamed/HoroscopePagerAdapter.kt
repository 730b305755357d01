/*
 * Supplies one page per ConstellationBean, each a RecyclerView list filled by a HoroscopeAdapter.
 * The pager adds and removes these views itself, and the view object is also the page key. No page
 * state is saved or restored, so pages are rebuilt from data.
 */
package unnamed

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.android.absbase.utils.dimenPx
import com.kooky.R
import com.syneno.function.camera.CameraDisplay
import com.syneno.function.http.bean.ConstellationBean
import com.syneno.function.share.ui.HoroscopeAdapter

class HoroscopePagerAdapter(
    private val mContext: Context,
    private var data: ArrayList<ConstellationBean>?,
    private var category: String? = null,
) :
    PagerAdapter() {

    private val titleHeight = R.dimen.horoscope_result_title_height.dimenPx
    private val tabHeight = R.dimen.horoscope_result_tab_height.dimenPx
    private var screenHeight = CameraDisplay.screenHeight
    /**
     * Screen height minus the title and tab heights, converted to Int; for example 2000 - 150 -
     * 120 gives 1730.
     */
    private var pageHeight = (screenHeight - titleHeight - tabHeight).toInt()

    /**
     * Page index to refresh alone; -1 means refresh every page, and notifyDataSetChanged resets it
     * to -1.
     */
    private var updatePosition = -1

    override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
        view.removeView(obj as View)
    }

    override fun getCount(): Int {
        return data?.size ?: 0
    }

    /**
     * With updatePosition at -1, POSITION_NONE makes the pager rebuild every page on each
     * notifyDataSetChanged. Otherwise only a view whose Int tag equals updatePosition is rebuilt,
     * and views without a tag stay.
     */
    override fun getItemPosition(obj: Any): Int {
        if (updatePosition != -1) {
            val view = obj as? View
            if (view?.tag != null && view.tag as Int == updatePosition) {
                return POSITION_NONE
            }
            return POSITION_UNCHANGED
        }
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With data null getCount is 0, so the pager asks for no pages and the fallback Any()
        // below is not used.
        data?.let {
            val bean = it[position]
            val adapter = HoroscopeAdapter(category)
            // With overallLucky set and no category, the list gets a second bean copying date,
            // lucky, scope and type, so the page shows two entries. Otherwise it shows only the
            // bean itself.
            val dataList = if (bean.overallLucky != null && category == null) {
                arrayListOf(bean, ConstellationBean().apply {
                    date = bean.date
                    lucky = bean.lucky
                    scope = bean.scope
                    type = bean.type
                })
            } else {
                arrayListOf(bean)
            }
            adapter.setData(dataList)
            // The RecyclerView is added to the container and returned, so isViewFromObject can
            // match it by identity.
            return RecyclerView(mContext).apply {
                layoutManager = LinearLayoutManager(mContext)
                this.adapter = adapter
            }.also(container::addView)
        }
        return Any()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun notifyDataSetChanged() {
        updatePosition = -1
        super.notifyDataSetChanged()
    }
}
