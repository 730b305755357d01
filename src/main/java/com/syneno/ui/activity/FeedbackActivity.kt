/*
 * Collects a feedback report: the user picks feedback-type labels and, for some types, sub-type
 * labels, writes a description and attaches up to three gallery images, then submit passes
 * everything to Feedback.sendFeedbackEmail. Types come from a string array, and the entries
 * matching the ads and purchase main strings get their own sub-type lists. typeItems is the shared
 * selection store: label listeners write isSelected into it and MailBean reads it on submit.
 * Tapping a type with sub-types fills subTypeLabels from that type and animates the panel in
 * through a main-looper handler, while tapping a plain type or collapsing animates it out.
 */
package com.syneno.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.view.LabelsView
import com.syneno.utils.Feedback
import com.syneno.utils.LabelBean
import com.syneno.utils.MailBean
import unnamed.AnnexImageAdapter
import unnamed.BitmapBeanFactory

class FeedbackActivity : Base2Activity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var backButton: ImageView? = null
    private var feedbackTypeLabels: LabelsView? = null
    private var subTypeLabels: LabelsView? = null
    private var contentLayout: LinearLayout? = null
    private var centerLayout: LinearLayout? = null
    private var descriptionInput: EditText? = null
    private var annexList: RecyclerView? = null
    private var annexButton: ImageView? = null
    private var submitButton: TextView? = null
    private var adapter: AnnexImageAdapter? = null
    private val feedbackTypes = ResourceUtils.getStringArray(R.array.feedback_type)
    private val typeItems = ArrayList<LabelBean>()
    private val annexImages = ArrayList<BitmapBean>()
    /**
     * Index in typeItems of the type whose sub-types are shown, or -1 when the panel is collapsed.
     */
    private var selectedTypeIndex = -1
    val showAnimator = AnimatorSet()
    val hideAnimator = AnimatorSet()

    private fun loadFeedbackTypes() {
        feedbackTypes.forEach {
            when {
                it.contentEquals(ResourceUtils.getString(R.string.feedback_type_ads_main)) -> {
                    val subItems = ArrayList<LabelBean>()
                    ResourceUtils.getStringArray(R.array.feedback_type_ads).forEach { subItem ->
                        subItems.add(LabelBean(subItem, null, false))
                    }
                    typeItems.add(LabelBean(it, subItems, false))
                }

                it.contentEquals(ResourceUtils.getString(R.string.feedback_type_purchase_main)) -> {
                    val subItems = ArrayList<LabelBean>()
                    ResourceUtils.getStringArray(R.array.feedback_type_purchase).forEach { subItem ->
                        subItems.add(LabelBean(subItem, null, false))
                    }
                    typeItems.add(LabelBean(it, subItems, false))
                }

                else -> typeItems.add(LabelBean(it, null, false))
            }
        }
    }

    private fun initViews() {
        backButton = findViewById(R.id.top_back)
        feedbackTypeLabels = findViewById(R.id.lv_feedback_type)
        subTypeLabels = findViewById(R.id.lv_feedback_type_sub)
        contentLayout = findViewById(R.id.ll_feedback)
        centerLayout = findViewById(R.id.ll_center)
        descriptionInput = findViewById(R.id.et_feedback_desc)
        annexList = findViewById(R.id.rv_feedback_annex)
        annexButton = findViewById(R.id.iv_feedback_annex)
        submitButton = findViewById(R.id.bt_submit)

        feedbackTypeLabels?.apply {
            setLabels(typeItems, LabelFormatter)
            setOnLabelClickListener { label, _, position ->
                subTypeLabels?.apply {
                    // subs is null for plain types, and a non-null list marks an ads or purchase
                    // type.
                    val subs = typeItems[position].subs
                    // For a plain type, the panel is collapsed only if one was open, and then the
                    // expanded index is forgotten.
                    if (subs == null) {
                        if (selectedTypeIndex != -1) {
                            hideSubTypes()
                        }
                        selectedTypeIndex = -1
                    } else if (typeItems[position].isSelected.not() && position == selectedTypeIndex) {
                        // This branch runs when the tapped type has sub-types, is the expanded
                        // one, and its stored selection is now false. clearSelection acts on
                        // subTypeLabels, the inner apply receiver, and then the panel collapses.
                        clearSelection()
                        selectedTypeIndex = -1
                        hideSubTypes()
                    } else {
                        // Otherwise the tapped type is forced selected and its own sub list
                        // replaces whatever subTypeLabels showed.
                        selectedTypeIndex = position
                        feedbackTypeLabels?.selectLabel(label, true)
                        setLabels(subs, LabelFormatter)

                        // Re-applies sub selections saved in typeItems, so reopening a type
                        // restores earlier choices. Child index must match the subs index.
                        subs.forEachIndexed { index, sub ->
                            if (sub.isSelected)
                                selectLabel(getChildAt(index) as TextView, true)
                        }

                        showSubTypes()
                    }
                }
            }

            // Keeps typeItems in step with the label view, since submit reads selection only from
            // typeItems.
            setOnLabelSelectChangeListener { _, _, isSelect, position ->
                typeItems[position].isSelected = isSelect
            }

            setOnLabelSelectSizeChangeListener { count, _ ->
                contentLayout?.let {
                    it.isFocusable = count == 0
                    it.isFocusableInTouchMode = count != 0

                    // When at least one type is selected, the description is enabled and focus
                    // moves to the content layout. When none is selected, the description is
                    // disabled again and focus is dropped.
                    if (count > 0) {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = false
                        descriptionInput?.isEnabled = true
                        it.requestFocus()
                    } else {
                        it.isFocusable = false
                        it.isFocusableInTouchMode = true
                        descriptionInput?.isEnabled = false
                        it.clearFocus()
                    }
                }

                // Submit needs both a selected type and non-empty text. The text watcher below
                // applies the text half as the user types.
                submitButton?.isEnabled =
                    (count != 0) && descriptionInput?.text?.length != 0
            }
        }

        subTypeLabels?.apply {
            // The pivot sits on the top edge, so scaleY grows and shrinks the sub labels downward
            // from their top.
            pivotX = width / 2.0f
            pivotY = 0.0f
            setOnLabelSelectChangeListener { _, _, isSelect, position ->
                typeItems.getOrNull(selectedTypeIndex)?.subs?.get(position)?.isSelected = isSelect
            }
        }

        descriptionInput?.apply {
            isEnabled = false
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int, before: Int, count: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int, before: Int, count: Int
                ) {
                    submitButton?.let {
                        // Empty text disables submit. Otherwise submit follows whether the type
                        // label view's labels list is non-empty, and if that view or list is null
                        // the method returns with submit unchanged.
                        it.isEnabled = if (charSequence.isNullOrEmpty()) false
                        else feedbackTypeLabels?.labels?.let { labels ->
                            labels.size != 0
                        } ?: return
                    }
                }
            })
        }

        backButton?.setOnClickListener { finish() }
        annexButton?.setOnClickListener {
            // At most three attachments are allowed. The picker uses request code 0, which
            // onActivityResult matches.
            if (annexImages.size >= 3) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.feedback_annex_max))
            } else GalleryActivity.launchSecretVaultPicker(this@FeedbackActivity, 0)
        }

        annexList?.apply {
            layoutManager = LinearLayoutManager(this@FeedbackActivity).apply {
                orientation = RecyclerView.HORIZONTAL
            }

            // The qualified this stores the adapter in the activity field so onActivityResult can
            // notify it. The bare adapter assigned below is the RecyclerView's own property.
            this@FeedbackActivity.adapter = AnnexImageAdapter(
                this@FeedbackActivity,
                R.layout.item_album_selected
            ).apply {
                setData(annexImages)
            }
            adapter = this@FeedbackActivity.adapter

            addItemDecoration(
                ItemSpacingDecoration(
                    DeviceUtils.dpToPxInt(20.0f),
                    this@FeedbackActivity
                )
            )

            submitButton?.setOnClickListener {
                // MailBean receives every type item with its isSelected flag and nested subs, the
                // description text and the attached images.
                Feedback.sendFeedbackEmail(
                    this@FeedbackActivity, MailBean(
                        typeItems,
                        descriptionInput?.text.toString(),
                        annexImages
                    )
                )
            }
        }
    }

    // Message 1 starts the show animation, message 2 the hide animation.
    private val animationHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> showAnimator.start()
                2 -> hideAnimator.start()
            }
        }
    }

    /**
     * Dropping pending messages and cancelling both animators means only the latest show or hide
     * request runs. On first use the two animators are added to showAnimator. Later calls keep the
     * set and only refresh the translationY start value, since the measured height changes with
     * the sub list. Example: with a height of 120px, centerLayout slides from -120 to 0 while the
     * labels scale from 0 to 1 over 300ms.
     */
    private fun showSubTypes() {
        animationHandler.removeCallbacksAndMessages(null)
        hideAnimator.cancel()
        showAnimator.cancel()
        val scaleAnimator = ObjectAnimator.ofFloat(subTypeLabels, "scaleY", 0.0f, 1.0f)
            .setDuration(300)
        val translationAnimator =
            ObjectAnimator.ofFloat(
                centerLayout, "translationY",
                -(subTypeLabels?.measuredHeight ?: 0).toFloat(), 0.0f
            ).setDuration(300)
        if (showAnimator.childAnimations.isEmpty()) showAnimator.playTogether(scaleAnimator, translationAnimator)
        else showAnimator.childAnimations.filterIsInstance<ObjectAnimator>()
            .first { it.propertyName == "translationY" }
            .setFloatValues(-(subTypeLabels?.measuredHeight ?: 0).toFloat(), 0.0f)
        showAnimator.removeAllListeners()
        showAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                subTypeLabels?.visibility = View.VISIBLE
            }
        })
        // Posting through the handler lets a following show or hide call drop this start with
        // removeCallbacksAndMessages before it runs.
        animationHandler.sendEmptyMessage(1)
    }

    /**
     * Mirrors showSubTypes: the sub labels scale from 1 to 0 while centerLayout slides up by their
     * measured height, and the same cancel and reuse rules apply.
     */
    private fun hideSubTypes() {
        animationHandler.removeCallbacksAndMessages(null)
        hideAnimator.cancel()
        showAnimator.cancel()
        val scaleAnimator = ObjectAnimator.ofFloat(subTypeLabels, "scaleY", 1.0f, 0.0f)
            .setDuration(300)
        val translationAnimator =
            ObjectAnimator.ofFloat(
                centerLayout, "translationY",
                0.0f, -(subTypeLabels?.measuredHeight ?: 0).toFloat()
            ).setDuration(300)
        if (hideAnimator.childAnimations.isEmpty()) hideAnimator.playTogether(scaleAnimator, translationAnimator)
        else hideAnimator.childAnimations.filterIsInstance<ObjectAnimator>()
            .first { it.propertyName == "translationY" }
            .setFloatValues(0.0f, -(subTypeLabels?.measuredHeight ?: 0).toFloat())
        // Captured at animation start and restored at the end. Restoring y puts translationY back
        // to its starting value, so once the labels are GONE the center layout is not left shifted
        // up by their height.
        var startX = 0.0f
        var startY = 0.0f
        hideAnimator.removeAllListeners()
        hideAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                subTypeLabels?.visibility = View.GONE
                centerLayout?.x = startX
                centerLayout?.y = startY
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                startX = centerLayout?.x ?: 0.0f
                startY = centerLayout?.y ?: 0.0f
            }
        })
        animationHandler.sendEmptyMessage(2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picker results with request code 0, RESULT_OK and a returned Uri add an attachment,
        // so a cancelled pick changes nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let {
                val bitmapBean = BitmapBeanFactory.fromUri(this, it)
                annexImages.add(bitmapBean)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // typeItems must be filled before initViews binds it to the labels.
        loadFeedbackTypes()
        initViews()
    }

    private object LabelFormatter : LabelsView.LabelTextProvider<LabelBean> {
        override fun getLabelText(label: TextView, position: Int, data: LabelBean): CharSequence {
            return data.labelText
        }
    }

    /**
     * Gives every item except the first a left gap, and the last item a right gap, reading the
     * count from activity.annexImages. Example with three images and 20dp: item 0 gets no left
     * gap, items 1 and 2 get 20dp on the left, and item 2 also gets 20dp on the right.
     */
    class ItemSpacingDecoration(
        private val spacing: Int,
        private val activity: FeedbackActivity
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemIndex = parent.getChildLayoutPosition(view)

            if (itemIndex != 0) outRect.left = spacing

            if (itemIndex == activity.annexImages.size - 1) outRect.right = spacing
        }
    }
}
