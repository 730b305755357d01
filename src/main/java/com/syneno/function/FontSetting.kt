/*
 * Applies one custom typeface from the app's assets to text views. It can reach them three ways:
 * views passed in directly, every text view nested in a view group, or the content of registered
 * activities each time they start. Lifecycle callbacks are registered with the application when
 * the object is first accessed, so registerActivity only records classes; the patching happens in
 * onActivityStarted. Every path ends in applyTypefaces, which does nothing under Japanese, Korean
 * or Chinese default locales and, when asked, honours per-view opt-out tags.
 */
package com.syneno.function

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import java.util.HashSet
import java.util.Locale
import unnamed.AppHelper

object FontSetting {

    /**
     * Compared against Locale.getDefault().language, so a default locale of ja_JP matches "ja" and
     * no font is applied anywhere.
     */
    private val skipLanguages = listOf("ja", "ko", "zh")

    /**
     * Loaded once, on first use, from the assets of the context AppHelper returns.
     */
    val customFont: Typeface by lazy { Typeface.createFromAsset(AppHelper.getContext().assets, "fonts/LucidaGrande.ttc") }

    /**
     * Read once when the object initializes; a view whose plain tag equals this string is skipped
     * whenever tags are checked.
     */
    private val ignoreFontTag = ResourceUtils.getString(R.string.ignore_font)

    /**
     * Holds exact classes: a subclass of a registered activity does not match, since the lookup
     * uses activity.javaClass.
     */
    private var activitiesToPatch = HashSet<Class<out Activity>>()

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Runs on every start, so an activity coming back from the background is walked again.
        override fun onActivityStarted(activity: Activity) {
            activity ?: return
            if (activitiesToPatch.contains(activity.javaClass)) applyFontsToActivity(activity)
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }


    fun applyFontsToParent(parentView: ViewGroup) {
        applyFontsRecursively(true, parentView)
    }

    /**
     * A view group is walked like applyFontsToParent; a single text view gets the font directly.
     */
    fun applyFont(view: View) {
        when (view) {
            is ViewGroup -> applyFontsToParent(view)
            is TextView -> applyTypefaces(true, view)
        }
    }

    /**
     * Passes false, so the tag checks are skipped and each given view gets the font.
     */
    fun applyFontsWithoutTags(vararg textViews: TextView) {
        applyTypefaces(false, *textViews)
    }

    fun registerActivity(clazz: Class<out Activity>) {
        activitiesToPatch.add(clazz)
    }

    fun applyFonts(ignoreCheckTag: Boolean, vararg textViews: TextView) {
        applyTypefaces(ignoreCheckTag, *textViews)
    }

    /**
     * Only the first child of android.R.id.content is walked, and only when it is a view group; a
     * lone text view set as content is left alone.
     */
    private fun applyFontsToActivity(activity: Activity) {
        val contentView = (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        if (contentView is ViewGroup) {
            applyFontsRecursively(true, contentView)
        }
    }

    /**
     * Depth-first: text views get the font, nested groups are recursed into, and other views are
     * ignored. Buttons and edit texts count as text views here.
     */
    fun applyFontsRecursively(ignoreCheckTag: Boolean, parentView: ViewGroup) {
        for (i in 0 until parentView.childCount) {
            val child = parentView.getChildAt(i)
            if (child is TextView) {
                applyTypefaces(ignoreCheckTag, child)
            } else if (child is ViewGroup) {
                applyFontsRecursively(ignoreCheckTag, child)
            }
        }
    }

    /**
     * When [ignoreCheckTag] is true, views whose tags opt out of the custom font are left unchanged.
     */
    fun applyTypefaces(ignoreCheckTag: Boolean, vararg textViews: TextView) {
        if (skipLanguages.contains(Locale.getDefault().language)) {
            return
        }
        textViews.forEach { title ->
            if (ignoreCheckTag) {
                // The plain-tag opt-out is checked first, then the two keyed Boolean tags.
                if (title.tag == ignoreFontTag) return@forEach
                val forceUseSystemFont = title.getTag(R.id.tag_key_custom_fonts) as? Boolean
                val forceIgnoreCustomFont = title.getTag(R.id.tag_key_ignore_custom_fonts) as? Boolean
                // Only an explicit false on the custom-fonts tag or an explicit true on the ignore
                // tag skips the view; a missing or non-Boolean tag lets it through.
                if (forceUseSystemFont == false || forceIgnoreCustomFont == true) return@forEach
                // Keeps the current typeface's style, so a bold view stays bold; with no typeface
                // the font is set with its default style.
                title.typeface?.apply { title.setTypeface(customFont, title.typeface.style) } ?: title.setTypeface(customFont)
            } else {
                title.typeface?.apply { title.setTypeface(customFont, title.typeface.style) } ?: title.setTypeface(customFont)
            }
        }
    }

    /**
     * Runs once per process, when the object is first accessed; it casts the AppHelper context to
     * Application.
     */
    init {
        (AppHelper.getContext() as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
