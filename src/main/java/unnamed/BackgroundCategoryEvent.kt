package unnamed

/** Posted on the EventBus when the background categories change, so an open bar refreshes. */
class BackgroundCategoryEvent
