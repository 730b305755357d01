package unnamed

/**
 * Posted on the event bus when the avatar editor has saved a head image.
 */
class FaceDiySaveEvent
