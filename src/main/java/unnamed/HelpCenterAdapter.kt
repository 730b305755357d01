/*
 * Lists help-center items from the inherited data list, shows each item's title and opens the
 * detail screen for the tapped item.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.kooky.R
import com.syneno.bean.HelpCenterItem
import com.syneno.ui.activity.HelpCenterDetailActivity

class HelpCenterAdapter(val context: Context)
    : ArAdapterBase<HelpCenterItem>() {
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val item = this.data[position]
        viewHolder.setText2(R.id.tvHelpItemTitle, item?.title)
        (viewHolder.findView(R.id.llHelpItem) as LinearLayout).setOnClickListener {
            // Reads data[position] at click time instead of capturing item, so the list's contents
            // when the row is tapped decide what opens.
            HelpCenterDetailActivity.launch(this.context, data[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return ViewHolder.from(this.context, parent, R.layout.item_help_center)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
