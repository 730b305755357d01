package unnamed;

import android.net.Uri;

/**
 * A file or folder of a document provider, known by its Uri, under an optional parent.
 */
abstract class DocumentFile {
    private final DocumentFile parent;

    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    public abstract boolean exists();

    public abstract boolean delete();

    public abstract Uri getUri();
}
