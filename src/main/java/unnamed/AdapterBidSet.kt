/*
 * Parses a JSON array of third-party entries and answers bid payload lookups from the first entry.
 */
package unnamed

import org.json.JSONArray

class AdapterBidSet {
  companion object {
    /**
     * Null or empty arrays give null. Otherwise a set is returned even when parsing yields no
     * list, and both fields then stay null.
     */
    fun parseBids(array: JSONArray?): AdapterBidSet? {
      var bidSet: AdapterBidSet? = null
      if (array != null && array.length() > 0) {
        bidSet = AdapterBidSet()

        val list = ThirdPartyInfos.parseList(array)
        var biddersList: ArrayList<ThirdPartyInfos>? = null
        if (list != null) {
          bidSet.bidder = list.getOrNull(0)
          biddersList = list
        }
        bidSet.bidders = biddersList
      }
      return bidSet
    }
  }

  fun getBidPayload(thirdpartyName: String, containerName: String?): String? {
    return bidder?.resolveValue(thirdpartyName, containerName)
  }

  private var bidders: ArrayList<ThirdPartyInfos>? = null
  private var bidder: ThirdPartyInfos? = null
}
