/*
 * Holds one campaign-info string as a read-only value.
 */
package unnamed

class CampaignInfo(val campaignInfo: String)
