/*
 * Login screen layout. initViews binds the children, wires the close and settings buttons, and
 * fills a three-column grid with BannerGridAdapter. When the shared-prefs flag "fromEgg" is set,
 * it also shows the stored avatar photo on a random background, reveals the top title, hides
 * settings and plays three Lottie animations. onDetachedFromWindow cancels and hides those
 * animations.
 */
package com.syneno.account

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.utils.toResDrawable
import com.android.account.LoginLayout
import com.kooky.R
import com.syneno.ui.activity.SettingsActivity
import com.syneno.utils.LocalFileUtils
import unnamed.AvatarConfigStore
import unnamed.SharedPrefsManager

class MyLoginLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet)
    : LoginLayout(context, attrs) {
    private lateinit var gridView: RecyclerView

    private lateinit var settings: ImageView

    private lateinit var title: TextView

    private lateinit var ivClose: ImageView

    private lateinit var tvTopTitle: TextView

    private lateinit var rlBigPhoto: ViewGroup

    private lateinit var ivBigPhoto: ImageView

    private lateinit var funTitle: TextView



    /**
     * The Lottie views are looked up on first use only; onDetachedFromWindow resolves them even if
     * they never played.
     */
    private val jsonAnimationLazy = lazy {
        findViewById<LottieAnimationView>(R.id.anim_loading_view) }


    private val jsonAnimation1Lazy = lazy {
        findViewById<LottieAnimationView>(R.id.anim_loading_view1)
    }

    private val jsonAnimation2Lazy = lazy {
        findViewById<LottieAnimationView>(R.id.anim_loading_view2)
    }

    private val jsonAnimation : LottieAnimationView get() = jsonAnimationLazy.value

    private val jsonAnimation1 : LottieAnimationView get() = jsonAnimation1Lazy.value

    private val jsonAnimation2 : LottieAnimationView get() = jsonAnimation2Lazy.value

    /**
     * Nine entries, indices 0 to 8, matching the range initViews draws from for the big photo
     * background.
     */
    private val backgroundResIds: List<Int> = listOf(R.drawable.shape_bg_grid_view_red,
            R.drawable.shape_bg_grid_view_orange,
            R.drawable.shape_bg_grid_view_yellow,
            R.drawable.shape_bg_grid_view_pink,
            R.drawable.shape_bg_grid_view_purple,
            R.drawable.shape_bg_grid_view_blue,
            R.drawable.shape_bg_grid_view_cyan,
            R.drawable.shape_bg_grid_view_green,
            R.drawable.shape_bg_grid_view_yellow_green)

    private var adapter: BannerGridAdapter? = null

    private fun initGridView() {
        gridView.run {
            // Three columns, so the adapter's nine cells make three rows.
            layoutManager = GridLayoutManager(context, 3)
            val adapter = BannerGridAdapter()
            this.adapter = adapter
            this@MyLoginLayout.adapter = adapter
            // Match the big photo container to the grid's height once laid out
            post {
                // Reassigning the params, rather than only editing height, makes the view request
                // a new layout. The post runs after layout, when gridView.height is no longer 0.
                rlBigPhoto.layoutParams =
                        rlBigPhoto.layoutParams.also { it.height = gridView.height }
            }
        }
    }

    override fun initViews() {
        super.initViews()

        gridView = findViewById(R.id.grid_view)
        settings = findViewById(R.id.settings)
        title = findViewById(R.id.title)
        tvTopTitle = findViewById<TextView>(R.id.tv_top_title)
        funTitle = findViewById<TextView>(R.id.fun_title)

        ivBigPhoto = findViewById(R.id.iv_big_photo)
        rlBigPhoto = findViewById(R.id.rl_big_photo)
        ivClose = findViewById(R.id.iv_close)
        // Assumes the layout sits in an AppCompatActivity; any other context makes the cast throw
        // on click.
        ivClose.setOnClickListener {
            (context as AppCompatActivity).finish()
        }

        settings.setOnClickListener {
            SettingsActivity.start(context)
        }

        // Hidden by default; only the fromEgg branch shows it.
        tvTopTitle.visibility = View.GONE
        initGridView()

        val hasSign = SharedPrefsManager.instance.getBoolean("fromEgg", false)

        if (hasSign) {
            rlBigPhoto.visibility = View.VISIBLE
            val signPhotoPath = AvatarConfigStore.defaultConfig.headUrl

            // The photo and background change only for a non-empty path to an existing file.
            // Otherwise the container shows with its layout's own background and image.
            if(signPhotoPath != null && signPhotoPath.isNotEmpty()) {
                if (LocalFileUtils.isFileExists(signPhotoPath)) {
                    val bitmap = BitmapFactory.decodeFile(signPhotoPath)
                    ivBigPhoto.setImageBitmap(bitmap)

                    // For example, 4 picks the purple shape.
                    val bg_index = (0..8).random()
                    val drawable = backgroundResIds[bg_index].toResDrawable()
                    rlBigPhoto.setBackground(drawable)
                }
            }

            tvTopTitle.visibility = View.VISIBLE

            settings.visibility = View.GONE

            // Reading these triggers the lazy lookups before each animation starts.
            listOf(jsonAnimation, jsonAnimation1, jsonAnimation2).forEach {
                it.visibility = View.VISIBLE
                it.playAnimation()
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs whether or not the animations played, and leaves all three hidden.
        listOf(jsonAnimation, jsonAnimation1, jsonAnimation2).forEach {
            it.cancelAnimation()
            it.refreshDrawableState()
            it.visibility = View.GONE
        }
    }
}
