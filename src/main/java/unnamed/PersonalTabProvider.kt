package unnamed

import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.ui.view.BottomTabView

/**
 * The account page's two tabs, in pager order: moments (the personal space) and profile.
 */
object PersonalTabProvider {
    fun getTabs(): List<BottomTabView.TabItem> = listOf(
        R.string.personal_sapce_moment_title,
        R.string.personal_sapce_profile_title
    ).mapIndexed { index, title ->
        BottomTabView.TabItem(index, 0, index).apply {
            setLabel(ResourceUtils.getString(title))
        }
    }
}
