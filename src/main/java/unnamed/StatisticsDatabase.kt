/*
 * Stores AppVersionInfo records as rows of the "statistics" SQLite table and reads them back.
 * insertEntry flattens an entry into columns and serializes its data list as a JSON array string.
 * loadAllEntries reverses this, rebuilding each entry, setting sequence from the row id and
 * keeping only the JSON elements that come back as HashMap. deleteByIds removes rows by those same
 * ids, so the sequence values from loading are the ones to pass back when deleting.
 */
package unnamed

import android.content.ContentValues
import com.android.absbase.utils.MiscUtils
import org.json.JSONArray

/**
 * The helper and both database handles are opened once, on first access to this object, using
 * AppHelper.getContext().
 */
object StatisticsDatabase {
  private val dbHelper = StatisticsDbHelper(AppHelper.getContext())
  private val readableDb = dbHelper.readableDatabase
  private val writableDb = dbHelper.writableDatabase

  /**
   * insertOrThrow throws on a failed insert instead of returning -1.
   */
  fun insertEntry(actionEntry: AppVersionInfo) {
    val values = ContentValues().apply {
      put("name", actionEntry.name)
      put("packageName", actionEntry.packageName)
      put("protocol", actionEntry.protocol)
      put("versionName", actionEntry.versionName)
      put("versionCode", actionEntry.versionCode)
      put("data", JSONArray(actionEntry.data).toString())
    }

    // Insert the new row
    writableDb.insertOrThrow(
        "statistics",
        null,
        values
    )
  }

  /**
   * Returns null, not an empty list, when the table has no rows; use closes the cursor in both
   * cases.
   */
  fun loadAllEntries(): ArrayList<AppVersionInfo>? {
    // Issue SQL statement.
    return readableDb.query(
        "statistics",
        null,
        null,
        null,
        null,
        null,
        null
    ).use {
      if (it.count > 0) {
        ArrayList<AppVersionInfo>().apply {
          while (it.moveToNext()) {
            val id = it.getInt(it.getColumnIndex("id"))
            val appName =
              it.getString(it.getColumnIndex("name"))
            val packageName =
              it.getString(it.getColumnIndex("packageName"))
            val protocol =
              it.getInt(it.getColumnIndex("protocol"))
            val versionName =
              it.getString(it.getColumnIndex("versionName"))
            val versionCode =
              it.getInt(it.getColumnIndex("versionCode"))
            val detailsJsonAsString =
              it.getString(it.getColumnIndex("data"))

            val ym = AppVersionInfo(
                appName,
                packageName,
                versionName,
                versionCode,
                protocol
            )
            // The row id is kept as sequence so that the caller can later pass it to deleteByIds.
            ym.sequence = id
            // Elements that MiscUtils.toList does not return as HashMap are silently dropped.
            MiscUtils.toList(JSONArray(detailsJsonAsString)).forEach { data ->
              (data as? HashMap<String, Any>)?.let { ymData ->
                ym.data.add(ymData)
              }
            }

            add(ym)
          }
        }
      } else null
    }
  }

  fun deleteByIds(ids: List<Int>) {
    // Each id is deleted by its own statement inside one transaction. If any delete throws, the
    // exception is swallowed and the transaction is never marked successful, so endTransaction
    // rolls back every delete in the batch.
    writableDb.beginTransaction()
    try {
      ids.map { it.toString() }.forEach {
        writableDb.delete(
            "statistics", "id=$it",
            null
        )
      }
      writableDb.setTransactionSuccessful()
    } catch (ignore: Exception) {
    }
    writableDb.endTransaction()
  }
}
