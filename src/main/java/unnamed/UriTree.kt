package unnamed

import android.net.Uri
import android.provider.DocumentsContract

/**
 * True for a document-tree Uri (one picked with ACTION_OPEN_DOCUMENT_TREE).
 */
val Uri.isTree: Boolean
    get() = DocumentsContract.isTreeUri(this)
