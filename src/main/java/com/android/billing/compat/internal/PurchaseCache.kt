/*
 * Keeps billing objects in the preferences store named billing_cache, each written with Java
 * serialization and saved as a Base64 string. Single objects live under keys of the form
 * prefix_skuType_sku, so SKU details for type subs and sku pro_month sit under SD_subs_pro_month.
 * A purchase history is stored as a string set under purchaseHistory_skuType. Encode and decode
 * failures become null rather than exceptions, and callers then skip the write or drop the entry.
 */
package com.android.billing.compat.internal

import android.util.Base64

import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import unnamed.SharedPrefsManager

internal object PurchaseCache {
  private const val prefsName = "billing_cache"
  private const val skuDetailsPrefix = "SD"
  private const val purchasePrefix = "P"
  private const val purchaseHistoryKey = "purchaseHistory"
  private fun deserialize(s: String?): Any? {
    return try {
      // A null input throws at !! and is caught like a corrupt string or an unknown class, so all
      // three return null.
      val data = s!!.toByteArray()
      val b64decoded = Base64.decode(data, Base64.DEFAULT)
      val inputStream = ObjectInputStream(ByteArrayInputStream(b64decoded))
      inputStream.use { it.readObject() }
    } catch (e: Exception) {
      null
    }
  }

  private fun serialize(s: Any): String? {
    return try {
      val binaryOutputStream = ByteArrayOutputStream()
      val objectOutputStream = ObjectOutputStream(binaryOutputStream)
      objectOutputStream.use { it.writeObject(s) }
      binaryOutputStream.use { baos -> String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)) }
    } catch (e: Exception) {
      null
    }
  }

  fun getSkuDetails(skuType: String, sku: String): SkuDetailsItem? {
    val obj = getObject("${skuDetailsPrefix}_${skuType}_$sku")
    return if (obj is SkuDetailsItem) obj else null
  }

  fun saveSkuDetailsList(skuType: String, skuDetailss: List<SkuDetailsItem>) {
    // Items without a productId have no key and are skipped.
    skuDetailss.forEach { skuDetails ->
      skuDetails.productId?.let { id -> putSkuDetails(skuType, id, skuDetails) }
    }
  }

  fun getPurchaseHistory(skuType: String): List<PurchaseItem>? {
    return SharedPrefsManager.getProxy(prefsName)
      .getStringSet("${purchaseHistoryKey}_$skuType", null)?.mapNotNull { deserialize(it) as? PurchaseItem }
  }

  fun getObject(key: String): Any? {
    return SharedPrefsManager.getProxy(prefsName)
      .getString(key, null)?.let { deserialize(it) }
  }

  fun savePurchase(skuType: String, sku: String, purchaseItem: PurchaseItem) {
    putObject("${purchasePrefix}_${skuType}_$sku", purchaseItem)
  }

  fun putSkuDetails(skuType: String, sku: String, skuDetails: SkuDetailsItem) {
    putObject("${skuDetailsPrefix}_${skuType}_$sku", skuDetails)
  }

  fun putObject(key: String, obj: Any) {
    val serialized = serialize(obj)
    // A value that cannot be serialized leaves any stored entry under this key unchanged.
    if (serialized != null) {
      SharedPrefsManager.getProxy(prefsName).putString(key, serialized).apply()
    }
  }

  fun saveHistory(skuType: String, list: List<PurchaseItem>?) {
    SharedPrefsManager.getProxy(prefsName)
      .putStringSet("${purchaseHistoryKey}_$skuType", list?.mapNotNull { serialize(it) }?.toMutableSet()).apply()
  }
}
