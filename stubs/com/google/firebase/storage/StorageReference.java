// Stand-in for Firebase Storage's StorageReference (not served): a path in the local store of
// FirebaseStorage; uploads copy the bytes in with the content type asked for, downloads copy them
// out.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(root, path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    File getFile() {
        return new File(root, path);
    }

    /** The content type of an object is kept under ".metadata" in the store, on the object's path. */
    private File getMetadataFile() {
        return new File(root, ".metadata/" + path);
    }

    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        UploadTask task = new UploadTask();
        task.start(() -> {
            String scheme = uri.getScheme();
            if (scheme != null && !"file".equals(scheme)) {
                throw new StorageException(StorageException.ERROR_UNKNOWN, "unsupported uri " + uri);
            }
            File dest = getFile();
            long size;
            try (InputStream in = new FileInputStream(uri.getPath())) {
                size = StorageTask.copy(in, dest);
            }
            File metadataFile = getMetadataFile();
            if (metadata != null && metadata.getContentType() != null) {
                StorageTask.copy(new ByteArrayInputStream(metadata.getContentType().getBytes("UTF-8")), metadataFile);
            } else {
                metadataFile.delete();
            }
            return new UploadTask.TaskSnapshot(size, size);
        });
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        task.start(() -> {
            File src = getFile();
            if (!src.isFile()) {
                throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + getPath());
            }
            long size;
            try (InputStream in = new FileInputStream(src)) {
                size = StorageTask.copy(in, destinationFile);
            }
            return new FileDownloadTask.TaskSnapshot(size, size);
        });
        return task;
    }

    public Task<Void> delete() {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + getPath()));
        }
        file.delete();
        return Tasks.forResult(null);
    }

    public Task<Uri> getDownloadUrl() {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    @Override
    public String toString() {
        return getPath();
    }
}
