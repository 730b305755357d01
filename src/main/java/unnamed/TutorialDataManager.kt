package unnamed

import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.store.StoreManager

/**
 * The video tutorials: the app's feature guides ("201"-"217", which the tutorial screen scrolls to
 * and opens) followed by those the effects store offers (retouch, makeup, animate...: "401"
 * sculpt, "403" acne, ...), looked up by their id.
 */
object TutorialDataManager {

    fun getTutorials(): List<TutorialLocalDataBean>? = (TutorialGuides.getTutorialList() +
            (StoreManager.getInstance().getEffectMap()?.values?.mapNotNull { TutorialLocalDataBean.transformTutorial(it) } ?: emptyList()))
            .distinctBy { it.id }

    fun findById(id: String): TutorialLocalDataBean? = getTutorials()?.firstOrNull { it.id == id }
}
