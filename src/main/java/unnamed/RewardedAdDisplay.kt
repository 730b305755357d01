package unnamed

/**
 * A rewarded ad; it declares no members beyond those inherited from AdDisplay.
 */
interface RewardedAdDisplay : AdDisplay
