/*
 * Animation entry at level 2 that renders as an AnimItem cell and parses itself from JSON,
 * building a tree of child entries that inherit name, package, purchase flag and config.
 */
package com.syneno.function.effect

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.AbsListView
import com.syneno.function.sticker.emoji.ui.AnimItem
import org.json.JSONObject

class AnimationItem : BaseEffect() {

    init {
        level = 2
    }

    var enabled = true
    var children = ArrayList<AnimationItem>()

    override val bitmap: Bitmap?
        get() = super.bitmap

    override fun createView(context: Context, bLand: Int, spanCount: Int, itemWidth: Int, itemHeight: Int): View {
        return AnimItem(context, bLand, spanCount).apply {
            layoutParams = AbsListView.LayoutParams(itemWidth, itemHeight)
        }
    }

    override fun parse(jsonObject: JSONObject, parentHost: String, parentPath: String): AnimationItem {
        super.parse(jsonObject, parentHost, parentPath)

        val arr = jsonObject.optJSONArray("child")
        if(arr != null && arr.length() > 0) {
            for(i in 0 until arr.length()) {
                // Each element must be a JSON object or getJSONObject throws; the child then
                // shares this entry's config object and takes its host and url as its parent host
                // and path.
                val json = arr.getJSONObject(i)
                val child = AnimationItem()
                child.name = name
                child.packageName = packageName
                child.needBuy = needBuy
                child.config = config
                child.parse(json, host, url)
                children.add(child)
            }
        }
        return this
    }

    fun parseJson2(jsonStr: String) : AnimationItem {
        // Empty parent host and path mark a top-level entry; malformed text throws JSONException
        // from the JSONObject constructor.
        return parse(JSONObject(jsonStr), "", "")
    }
}
