/*
 * An abstract remote location whose download, upload and sync each return a StorageTask. Its
 * companion builds the concrete source rooted in the signed-in user's folder.
 */
package com.android.storage

import android.net.Uri
import com.android.absbase.utils.HashUtils
import com.android.storage.ui.LoginException
import com.google.android.gms.common.util.Hex
import java.io.File

abstract class StorageSource {

	abstract fun download(destinationFile: File, listener: ProgressListener?): StorageTask

	abstract fun upload(uri: Uri, metadata: UploadMetadata?, listener: UriTaskListener?): StorageTask

	abstract fun sync(listener: TaskListener?): StorageTask

	abstract val path: String

	companion object {

		@Throws(LoginException::class)
		fun create(remotePath: String, prefix: String?): StorageSource {
			// When no prefix is given, the root falls back to a value that HashUtils decrypts from
			// fixed bytes.
			val filesPath = HashUtils.decryptWithKey("dkeifke3hasffdk3".toByteArray(), Hex.stringToBytes("0000000992fa3374d8c7c02451182d4260913ab3"))
			// Throws LoginException before anything is built when no user is signed in. Otherwise
			// the root is "<prefix>/<login>", so prefix "p" and login "u" give "p/u".
			val user = StorageManager.getLoginEmail() ?: throw LoginException("no login")
			return RemoteStorage(
				(prefix ?: filesPath) + "/" + user,
				remotePath
			)
		}

		/**
		 * The source of a remote path under the given prefix (the signed-in user's folder).
		 */
		@Throws(LoginException::class)
		fun fromPath(remotePath: String, prefix: String?): StorageSource = create(remotePath, prefix)
	}
}
