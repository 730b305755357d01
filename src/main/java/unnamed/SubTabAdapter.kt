package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.syneno.ui.view.BottomTabView

/**
 * The retouch screen's second row of tools (back, done, brush, eraser or the tools of a sculpt
 * category). Taps go to the ItemClickHelper the screen attaches.
 */
class SubTabAdapter(private val context: Context) : ArAdapterBase<BottomTabView.TabItem>() {

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.layoutParams = RecyclerView.LayoutParams(DeviceUtils.dpToPxInt(64f), ViewGroup.LayoutParams.MATCH_PARENT)
        val image = ImageView(context)
        val iconSize = DeviceUtils.dpToPxInt(28f)
        layout.addView(image, LinearLayout.LayoutParams(iconSize, iconSize))
        val text = TextView(context)
        text.gravity = Gravity.CENTER
        text.textSize = 11f
        text.setTextColor(Color.WHITE)
        layout.addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return TabViewHolder(layout, image, text)
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder as TabViewHolder
        holder.imageView.setImageResource(item.resId)
        holder.textView.text = item.label ?: if (item.id != 0) context.getString(item.id) else ""
    }

    private class TabViewHolder(itemView: View, val imageView: ImageView, val textView: TextView) : RecyclerView.ViewHolder(itemView)
}
