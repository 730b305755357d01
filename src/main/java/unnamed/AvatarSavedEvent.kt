package unnamed

/**
 * Posted on the event bus when a chosen avatar has been saved and its upload started.
 */
class AvatarSavedEvent
