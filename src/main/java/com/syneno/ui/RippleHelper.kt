package com.syneno.ui

import android.app.Activity
import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.kooky.R
import com.syneno.utils.getFieldValue
import unnamed.AdRequestCache
import unnamed.AppHelper

/**
 * The helper class to add ripple effect for the clickable view
 * The ripple effect is added when an [android.app.Activity] is started
 */
object RippleHelper {

    /**
     * This is registered once, the first time the object is touched. setup() exists only to force
     * that.
     */
    init {
        (AppHelper.getContext() as Application).registerActivityLifecycleCallbacks(object : Application
        .ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            // Excluded activities are skipped. Ripples are applied on every start; view
            // foregrounds are used only from API 23.
            override fun onActivityStarted(activity: Activity) {
                if (AdRequestCache.isAdScreen(activity)) {
                    return
                }
                activity.findViewById<View>(android.R.id.content)?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndSetViewRipple(it, true)
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    /**
     * Setup the Ripple effect
     */
    @JvmStatic
    fun setViewRipple(view: View) {
        // An existing foreground is kept, so repeated calls, such as on each activity start, never
        // stack ripples.
        if (view.foreground != null) {
            return
        }
        val foreground = view.resources.getDrawable(R.drawable.pe_ripple_background, view
                .context.theme)
        // The mask layer copies the view's GradientDrawable corners so the ripple stays inside
        // rounded corners.
        if (foreground is RippleDrawable) {
            // Get the mask drawable to add ripple shape
            val maskDrawable = foreground.findDrawableByLayerId(android.R.id.mask) as? GradientDrawable
            val shapeBackground = view.background as? GradientDrawable
            if (maskDrawable != null && shapeBackground != null) {
                // The corner radius getters are public from API 24. A failing cornerRadii read is
                // treated as having no radii.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // if the view drawable has corner radius
                    val radius = shapeBackground.cornerRadius
                    if (radius > 0) {
                        maskDrawable.cornerRadius = radius
                        // otherwise use the per-corner radii
                    } else {
                        val radiusArray = try {
                            shapeBackground.cornerRadii
                        } catch (e: Throwable) {
                            null
                        }
                        radiusArray?.let {
                            maskDrawable.cornerRadii = radiusArray
                        }
                    }
                } else {
                    // API < 24, read the radius through reflection
                    val mGradientState = shapeBackground.getFieldValue<Any>(
                            "mGradientState", true)
                    // Below API 24 the radius is read from GradientDrawable's internal state by
                    // reflection. If those fields are missing, the mask keeps its own shape.
                    val radius = if (mGradientState != null) mGradientState.getFieldValue<Any>(
                            "mRadius", false) as Float? else null
                    if (radius != null && radius > 0) {
                        maskDrawable.cornerRadius = radius
                    } else if (mGradientState != null) {
                        mGradientState.getFieldValue<Any>(
                                "mRadiusArray", false)?.apply {
                            maskDrawable.cornerRadii = this as FloatArray
                        }
                    }
                }
            }
            // The ripple is set even when no corners were copied.
            view.foreground = foreground
        }
    }

    /**
     * On [android.app.Activity] start, apply ripple to all views to add ripple effect to all
     * clickable views
     *
     * @param view the target view, maybe the top view or each clickable view
     * @param recursively run apply ripple recursively or not
     */
    @JvmStatic
    fun checkAndSetViewRipple(view: View, recursively: Boolean) {
        // A clickable view gets the ripple and its children are not visited. Non-clickable groups
        // are searched only when recursive.
        if (view.hasOnClickListeners()) {
            setViewRipple(view)
        } else if (recursively && view is ViewGroup) {
            for (i in 0 until view.childCount) {
                checkAndSetViewRipple(view.getChildAt(i), recursively)
            }
        }
    }

    /**
     * Gives a clickable view its ripple; with recursively, the clickable views below it too.
     */
    @JvmStatic
    @JvmOverloads
    fun applyRipple(view: View, recursively: Boolean = false) {
        checkAndSetViewRipple(view, recursively)
    }

    /**
     * To just init the object
     */
    fun setup() {

    }
}
