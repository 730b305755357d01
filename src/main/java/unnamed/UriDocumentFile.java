/*
 * Document file backed by a content URI, which checks existence through a helper and deletes
 * through DocumentsContract.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class UriDocumentFile extends DocumentFile {
    private Uri uri;
    private Context context;

    UriDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public boolean exists() {
        return DocumentsContractHelper.exists(context, uri);
    }

    @Override
    public boolean delete() {
        // Any exception from the provider is reported as a failed delete instead of being thrown.
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
