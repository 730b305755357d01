package unnamed

import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.store.StoreManager

/**
 * The video tutorials (retouch, makeup, animate...) offered by the effects store, looked up by
 * their id ("401" sculpt, "403" acne, ...).
 */
object TutorialDataManager {

    fun getTutorials(): List<TutorialLocalDataBean>? =
            StoreManager.getInstance().getEffectMap()?.values?.mapNotNull { TutorialLocalDataBean.transformTutorial(it) }

    fun findById(id: String): TutorialLocalDataBean? = getTutorials()?.firstOrNull { it.id == id }
}
