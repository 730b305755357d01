package unnamed

/**
 * Declares no members beyond those inherited from AdDisplay.
 */
interface AdInterface : AdDisplay
