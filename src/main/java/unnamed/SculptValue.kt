package unnamed

/** One sculpt tool (id) and the seek bar progress it was set to. */
class SculptValue(val id: Int, val progress: Int)
