/*
 * Maps file paths on the secondary storage volume onto documents of a Storage Access Framework
 * tree that the user granted, whose URI is kept in shared preferences. getSavedUri and
 * hasPersistedPermission check that a persisted read and write grant for that tree still exists.
 * getDocumentFile turns a path into a document URI by appending the part after the second volume's
 * root to the tree's root document id. ensureDirectory and createDocument build missing folders
 * and files on top of that, getOrCreateFile and openOutputStream give callers a writable document,
 * and deleteDocument and deleteThumbnails remove documents.
 */
package com.syneno.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.android.absbase.utils.SharedPrefs;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SafUtils {

    public static final String CAMERA_DIR = FileUtils.rootPath + File.separator +"Camera";

    public static boolean deleteDocument(Context context, String path) {
        // Returns false when the grant is missing or the path cannot be mapped; a document that no
        // longer exists counts as deleted, so repeated calls return true.
        if (!hasPersistedPermission()) {
            return false;
        }

        DocumentFile docFile = getDocumentFile(context, path, getSavedUri());
        if (docFile != null) {
            if (docFile.exists()) {
                return docFile.delete();
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Preference key under which the granted tree URI is stored as a string; getSavedUri parses it
     * back.
     */
    private static final String SP_SAVED_URI = "SP_SAVED_URI";

    public static Uri getSavedUri() {
        SharedPrefs sharedPreferences = SharedPrefs.getDefault();
        String spUri = sharedPreferences.readString(SP_SAVED_URI, null);
        // A missing key gives null, and so does any failure while parsing the stored string.
        if (spUri != null) {
            try {
                return Uri.parse(spUri);
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static boolean hasPersistedPermission() {
        boolean permissionGranted = false;

        Uri uri = SafUtils.getSavedUri();
        if (uri != null) {
            // Persisted grants are read through the application context from AppHelper, not
            // through a caller's context.
            Context context = AppHelper.getContext();
            List<UriPermission> persistablePermissionList = context.getContentResolver().getPersistedUriPermissions();
            if (persistablePermissionList != null && persistablePermissionList.size() > 0) {
                int size = persistablePermissionList.size();
                for (int i = 0; i < size; i++) {
                    UriPermission permission = persistablePermissionList.get(i);
                    // A grant counts only if its URI equals the saved tree exactly and it has both
                    // read and write; a read-only grant leaves the result false.
                    if (uri.equals(permission.getUri()) && permission.isReadPermission() && permission.isWritePermission()) {
                        permissionGranted = true;
                        break;
                    }
                }
            }
        }

        return permissionGranted;
    }

    public static boolean isOutsideExternalStorage(String path) {
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Plain prefix test against the primary external storage path; a path on another volume
        // does not start with it and returns true.
        if (!path.startsWith(externalStoragePath)) {
            return true;
        }

        return false;
    }

    public static boolean ensureDirectory(Context context, String dirPath, Uri savedUri) {
        // Creates dirPath as a folder under the granted tree. When its parent is missing, it
        // recurses up through FileUtils.getParentPath and creates each level on the way back.
        // Returns true only if the folder exists afterwards.
        DocumentFile docDirFile = getDocumentFile(context, dirPath, savedUri);
        DocumentFile parentFile = getParentDocFile(context, docDirFile, savedUri);

        // Null when the path cannot be mapped, because there is no saved tree or no second volume,
        // so nothing is created.
        if (parentFile == null) {
            return false;
        }

        if (parentFile.exists()) {
            if (docDirFile.exists()) {
                return true;
            }
            try {
                // The returned URI is ignored and a failure is only logged; the exists() check
                // that follows decides the result, because a single-URI DocumentFile asks the
                // provider each time.
                DocumentsContract.createDocument(context.getContentResolver(), parentFile.getUri(), DocumentsContract.Document.MIME_TYPE_DIR, FileUtils.getFileName(dirPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (docDirFile.exists()) {
                return true;
            }
        } else {
            // Parent is missing: build it first with a recursive call on the parent path, then
            // create this level inside it.
            String parentPath = FileUtils.getParentPath(dirPath);
            boolean ensureOk = ensureDirectory(context, parentPath, savedUri);
            if (ensureOk) {
                try {
                    DocumentsContract.createDocument(context.getContentResolver(), parentFile.getUri(), DocumentsContract.Document.MIME_TYPE_DIR, FileUtils.getFileName(dirPath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if (docDirFile.exists()) {
                    return true;
                }
            }
        }

        return false;
    }

    private static DocumentFile getParentDocFile(Context context, DocumentFile docFile, Uri savedUri) {
        if (docFile == null) {
            return null;
        }

        // A document built from a single URI has no parent link, so the parent is derived from its
        // id instead.
        DocumentFile parentFile = docFile.getParentFile();
        if (parentFile == null) {
            String docId = DocumentsContract.getDocumentId(docFile.getUri());
            // For an id R/DCIM/Camera the parent id is R/DCIM; an id with no separator is taken to
            // sit directly under the tree root.
            int indexSplitChar = docId.lastIndexOf(File.separator);
            if (indexSplitChar == -1) {
                parentFile = DocumentFile.fromTreeUri(context, savedUri);
            } else {
                parentFile = DocumentFile.fromSingleUri(context, DocumentsContract.buildDocumentUriUsingTree(savedUri, docId.substring(0, indexSplitChar)));
            }
        }

        return parentFile;
    }

    /**
     * @return files deleted
     */
    public static int deleteThumbnails(Context context, ArrayList<ThumbnailBean> resourceList, ResultCallback<ThumbnailBean> callback) {
        // Each bean is reported to the callback with true or false and successes are counted;
        // without the grant, every bean is reported false.
        if (resourceList == null || resourceList.size() == 0) {
            return 0;
        }

        int deleteCount = 0;
        ThumbnailBean resourceBean;
        ContentResolver contentResolver = context.getContentResolver();
        int size = resourceList.size();
        // The tree URI and the grant are read once before the loop, not for each item.
        Uri savedUri = getSavedUri();
        boolean canWrite = hasPersistedPermission();

        for (int i = 0; i < size; i++) {
            resourceBean = resourceList.get(i);
            if (canWrite) {
                DocumentFile docFile = getDocumentFile(context, resourceBean.getPath(), savedUri);
                if (docFile != null) {
                    if (docFile.exists()) {
                        if (docFile.delete()) {
                            // The bean's content URI is deleted only after the file itself is
                            // gone, so a failed file delete leaves that entry in place.
                            contentResolver.delete(resourceBean.getUri(), null, null);
                            deleteCount++;
                            if (callback != null) {
                                callback.onResult(resourceBean, true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(resourceBean, false);
                            }
                        }
                    } else {
                        // A document that is already missing still has its content entry deleted
                        // and counts as a success.
                        contentResolver.delete(resourceBean.getUri(), null, null);
                        deleteCount++;
                        if (callback != null) {
                            callback.onResult(resourceBean, true);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(resourceBean, false);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(resourceBean, false);
                }
            }
        }

        return deleteCount;
    }

    // Maps a path on the secondary storage volume to a document under the granted tree
    public static DocumentFile getDocumentFile(Context context, String path, Uri savedUri) {
        if (savedUri != null) {
            List<String> paths = StorageHelper.getVolumePaths(context);
            // Needs at least two volume paths, and index 1 is taken as the volume the tree covers;
            // with fewer volumes, or no saved tree, the result is null.
            if (paths != null && paths.size() >= 2) {
                // Strips the volume root and the separator after it: root /storage/V with path
                // /storage/V/DCIM/a.jpg leaves DCIM/a.jpg, which is appended directly to the root
                // document id.
                String relativePath = path.substring(paths.get(1).length() + 1, path.length());
                String rootDocumentId = getRootDocumentId(context, savedUri);
                return DocumentFile.fromSingleUri(context, DocumentsContract.buildDocumentUriUsingTree(savedUri, rootDocumentId + relativePath));
            }
        }

        return null;
    }

    private static Uri createDocument(Context context, DocumentFile docFile, Uri savedUri, String filePath, String mimeType) {
        // Creates the file in its parent folder and returns the new URI, or null on any failure;
        // the parent is resolved once, before any folders are built.
        DocumentFile parentDocFile = getParentDocFile(context, docFile, savedUri);
        String fileName = FileUtils.getFileName(filePath);

        // A null parent means the path could not be mapped into the tree.
        if (parentDocFile == null) {
            return null;
        }

        if (parentDocFile.exists()) {
            try {
                return DocumentsContract.createDocument(context.getContentResolver(), parentDocFile.getUri(), mimeType, fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        String parentPath = FileUtils.getParentPath(filePath);
        // The parent folder is missing, so the folder chain is built first; the second
        // createDocument attempt, on the parent URI resolved above, shows whether that worked.
        ensureDirectory(context, parentPath, savedUri);
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), parentDocFile.getUri(), mimeType, fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static OutputStream openOutputStream(Context context, String targetFilePath, String mimeType) {
        OutputStream outputStream = null;
        // An unmappable path makes getOrCreateFile return null, and the resulting exception on
        // getUri lands in the catch, so null is returned; a non-null stream belongs to the caller
        // to close.
        try {
            Uri savedUri = getSavedUri();
            DocumentFile docFile = getOrCreateFile(context, targetFilePath, savedUri, mimeType);
            ContentResolver contentResolver = context.getContentResolver();
            outputStream = contentResolver.openOutputStream(docFile.getUri());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return outputStream;
    }

    public static String getRootDocumentId(Context context, Uri treeUri) {
        if (treeUri != null) {
            // Opens the tree at its root and reads that root's document id; the result is null
            // only when no tree URI is given.
            DocumentFile docTreeFile = DocumentFile.fromTreeUri(context, treeUri);
            String rootDocId = DocumentsContract.getDocumentId(docTreeFile.getUri());
            return rootDocId;
        }

        return null;
    }

    public static DocumentFile getOrCreateFile(Context context, String targetFilePath, Uri savedUri, String mimeType) {
        DocumentFile docFile = getDocumentFile(context, targetFilePath, savedUri);
        if (docFile == null) {
            return null;
        }

        // An existing document is returned as is, and nothing is created.
        if (docFile.exists()) {
            return docFile;
        }

        // The caller gets the document the helper created, or the looked-up one if creation
        // failed.
        Uri createdUri = createDocument(context, docFile, savedUri, targetFilePath, mimeType);
        return createdUri != null ? DocumentFile.fromSingleUri(context, createdUri) : docFile;
    }
}
