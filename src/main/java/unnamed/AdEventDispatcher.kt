/*
 * A single process-wide AdCallback that hands every ad lifecycle callback (load start, request,
 * show, click, event, close, error) unchanged to one private CompositeAdListener, so callers reach
 * that listener through this object.
 */
package unnamed

object AdEventDispatcher : AdCallback {

    private val delegate: CompositeAdListener = CompositeAdListener()

    override fun onShow(obj: BaseAd) {
        delegate.onShow(obj)
    }

    override fun onEvent(ad: BaseAd, type: String, i: Int) {
        delegate.onEvent(ad, type, i)
    }

    override fun onClick(obj: BaseAd) {
        delegate.onClick(obj)
    }

    override fun onLoadStart() {
        delegate.onLoadStart()
    }

    override fun onClose(obj: BaseAd) {
        delegate.onClose(obj)
    }

    override fun onError(err: String) {
        delegate.onError(err)
    }

    override fun onAdRequested(obj: BaseAd) {
        delegate.onAdRequested(obj)
    }
}
