package unnamed

interface ClickCallback {
    fun onCallback()
}
