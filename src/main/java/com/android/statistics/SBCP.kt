package com.android.statistics

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class SBCP : BaseCP() {
    companion object DbUriBuilder {
        /**
         * For package a.b this gives "a.b.provider.statistics.db".
         */
        fun getAuthority(context: Context) = "${context.packageName}.provider.statistics.db"

        /**
         * The default empty path yields a URI ending in "/".
         */
        fun buildUri(context: Context, path: String = "") = Uri.parse("content://${getAuthority(context)}/$path")!!
    }

    override fun onCreate(): Boolean {
        super.onCreate()

        return true
    }

    /**
     * Returns the URI of SACP rather than its own, and null before a context is attached.
     */
    override fun getUris(): List<Uri>? = context?.let { listOf(SACP.UriBuilder.buildUri(it)) }

    /**
     * Every data call is a no-op that returns null or 0.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
}
