package unnamed

/**
 * Posted on the event bus when a sign-in finishes; source names where it started.
 */
class LoginEvent(val source: String)
