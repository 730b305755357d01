/*
 * Holds the tutorial guide entries: a fixed built-in set and a list rebuilt from the store's local
 * tutorial data. register subscribes to StoreManager and builds the list once. Each later
 * refreshBeans call clears onlineBeans, copies the store's list in, fills each store entry's gaps
 * from the built-in entry with the same id, and appends the built-in entries the store lacks.
 * getTutorialList and findById read the result, and they fall back to the built-in list while
 * onlineBeans is empty, which includes the moment between the clear and the refill of a refresh.
 */
package unnamed

import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.store.StoreManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A single shared instance, which also acts as the store's data listener.
 */
object TutorialGuides : StoreManager.DataListener {
    /**
     * Every built-in entry uses type 9 and resource ids for its texts and images; each color is
     * resolved once, when the object is first used.
     */
    private val beautyBean =
        TutorialLocalDataBean().apply {
            id = "214"
            type = 9
            titleResId = R.string.entrance_beauty
            detailedResId = R.string.guide_makeup_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_theme)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_retouch
        }

    private val agingBean =
        TutorialLocalDataBean().apply {
            id = "201"
            type = 9
            titleResId = R.string.guide_age_camera_title
            detailedResId = R.string.guide_age_camera_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_theme)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_aging
        }

    private val filterBean =
        TutorialLocalDataBean().apply {
            id = "202"
            type = 9
            titleResId = R.string.guide_filter_title
            detailedResId = R.string.guide_filter_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_crop)
            resIconId = R.drawable.icon_edit_size
            resImgId = R.drawable.guide_filter
        }

    private val gridBean =
        TutorialLocalDataBean().apply {
            id = "203"
            type = 9
            titleResId = R.string.guide_grid_title
            detailedResId = R.string.guide_grid_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_trim)
            resIconId = R.drawable.icon_edit_trim
            resImgId = R.drawable.guide_puzzle
        }

    private val privateAlbumBean =
        TutorialLocalDataBean().apply {
            id = "204"
            type = 9
            titleResId = R.string.guide_private_album_title
            detailedResId = R.string.guide_private_album_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_music)
            resIconId = R.drawable.icon_edit_music
            resImgId = R.drawable.guide_secret_vault
        }

    private val stickerMakeupBean =
        TutorialLocalDataBean().apply {
            id = "205"
            type = 9
            titleResId = R.string.guide_sticker_makeup_title
            detailedResId = R.string.guide_sticker_makeup_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_format)
            resIconId = R.drawable.icon_edit_size
            resImgId = R.drawable.guide_sticker
        }

    private val tattooBean =
        TutorialLocalDataBean().apply {
            id = "207"
            type = 9
            titleResId = R.string.guide_sticker_tattoo_title
            detailedResId = R.string.guide_sticker_tattoo_desc
            color = ResourceUtils.getColor(R.color.fun_tone_text)
            resIconId = R.drawable.icon_edit_font
            resImgId = R.drawable.guide_tattoo
        }

    private val animateBean =
        TutorialLocalDataBean().apply {
            id = "208"
            type = 9
            titleResId = R.string.guide_animate_title
            detailedResId = R.string.guide_animate_detail
            color = ResourceUtils.getColor(R.color.fun_tone_text)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_animate
        }

    private val cutoutBean =
        TutorialLocalDataBean().apply {
            id = "209"
            type = 9
            titleResId = R.string.guide_cutout_title
            detailedResId = R.string.guide_cutout_detail
            color = ResourceUtils.getColor(R.color.fun_tone_cutout)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_cutout
        }

    private val futurePredictBean =
        TutorialLocalDataBean().apply {
            id = "215"
            type = 9
            titleResId = R.string.camera_magic_predict_future
            detailedResId = R.string.guide_future_predict_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_cutout)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_future
        }

    private val stitchBean =
        TutorialLocalDataBean().apply {
            id = "216"
            type = 9
            titleResId = R.string.entrance_stitch
            detailedResId = R.string.guide_stitch_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_cutout)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_stitch
        }

    private val futureBabyBean =
        TutorialLocalDataBean().apply {
            id = "217"
            type = 9
            titleResId = R.string.future_baby_title
            detailedResId = R.string.guide_future_baby_detailed
            color = ResourceUtils.getColor(R.color.fun_tone_cutout)
            resIconId = R.drawable.icon_edit_theme
            resImgId = R.drawable.guide_baby
        }

    /**
     * This order is the fallback display order and also the order in which missing entries are
     * appended during a refresh; the same objects are appended, not copies.
     */
    private val defaultBeans =
        CopyOnWriteArrayList(listOf(
                beautyBean, animateBean, agingBean, cutoutBean, gridBean,
                privateAlbumBean, stickerMakeupBean, futurePredictBean, stitchBean, futureBabyBean))

    /**
     * Changed only by refreshBeans; a copy-on-write list lets readers iterate while a refresh
     * replaces its contents.
     */
    private val onlineBeans = CopyOnWriteArrayList<TutorialLocalDataBean>()

    private val filterId = "202"
    private val privateAlbumId = "204"
    private val stickerMakeupId = "205"
    private val gridId = "203"
    private val tattooId = "207"
    private val agingId = "201"
    private val reservedId = "206"

    // Fills the gaps of the online entry from the built-in one; the images always come from the built-in one.
    private fun mergeBean(onlineBean: TutorialLocalDataBean, localBean: TutorialLocalDataBean) {
        // Entries with different ids are left untouched.
        if (onlineBean.id != localBean.id) return
        if (onlineBean.title.isNullOrEmpty()) onlineBean.title = localBean.title
        if (onlineBean.detailed.isNullOrEmpty()) onlineBean.detailed = localBean.detailed
        if (onlineBean.titleResId == null) onlineBean.titleResId = localBean.titleResId
        if (onlineBean.detailedResId == null) onlineBean.detailedResId = localBean.detailedResId
        if (onlineBean.color == null) onlineBean.color = localBean.color
        // The built-in video size wins only when it is positive: a built-in width of 0 keeps the
        // store's width, while 720 overrides it.
        if (localBean.videoWidth > 0) onlineBean.videoWidth = localBean.videoWidth
        if (localBean.videoHeight > 0) onlineBean.videoHeight = localBean.videoHeight
        onlineBean.resIconId = localBean.resIconId
        onlineBean.resImgId = localBean.resImgId
    }

    fun findById(id: String): TutorialLocalDataBean? {
        // Linear search; the first match wins, and null means no entry has that id.
        return getTutorialList().find { it.id == id }
    }

    // The built-in guides are used while the merged list is still empty.
    fun getTutorialList(): List<TutorialLocalDataBean> =
            if (onlineBeans.isEmpty()) defaultBeans else onlineBeans

    override fun refreshBeans() {
        // Cleared first, so entries from an earlier refresh do not survive into this one.
        onlineBeans.clear()
        val localData = StoreManager.getInstance().getLocalTutorialList()
        // A snapshot of the store's list; the merge below changes those entry objects in place.
        val shouldAdded = localData.toList()
        if (shouldAdded.isNotEmpty()) onlineBeans.addAll(shouldAdded)
        // mergeBean returns Unit, which is never null, so the elvis branch runs only when find
        // returns null. Example: a store list with ids "214" and "999" becomes [merged 214, 999,
        // then the other nine built-ins in defaultBeans order].
        defaultBeans.forEach { localItem ->
            onlineBeans.find { it.id == localItem.id }?.let {
                mergeBean(it, localItem)
            } ?: onlineBeans.add(localItem)
        }
    }

    fun register() {
        StoreManager.getInstance().addListener(this)
        // Builds the list at once instead of waiting for the first store callback.
        refreshBeans()
    }
}
