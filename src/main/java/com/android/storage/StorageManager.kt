/*
 * Process-wide entry point for remote storage. It holds per-key upload settings, a list of tracked
 * tasks and the size-limit config, and it reports the signed-in Firebase user. It turns delete and
 * upload requests into StorageService starts that carry the matching SettingBean. A key needs
 * putSetting before uploadFile or deleteFile use it, or the request goes out without a setting.
 */
package com.android.storage

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.android.absbase.utils.HashUtils
import com.android.storage.config.ConfigItem
import com.android.storage.config.RemoteConfig
import com.android.storage.config.SyncConfig
import com.android.storage.service.StorageService
import com.google.firebase.auth.FirebaseAuth
import unnamed.AppHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object StorageManager {

	private val remoteConfig = RemoteConfig.SizeLimit()
	/**
	 * Copy-on-write list: a loop works on a snapshot, so adding or removing tasks during cancelAll
	 * does not disturb the iteration.
	 */
	private val tasks = CopyOnWriteArrayList<StorageTask>()
	private val settings = linkedMapOf<String, SettingBean>()


	fun putSetting(key: String, bean: SettingBean) {
		// The first bean stored for a key is kept and later ones are ignored. Nothing shown
		// removes entries, so a key's setting is never replaced.
		if (!settings.containsKey(key)) {
			settings[key] = bean
		}
	}

	fun clearRemoteConfig() {
		RemoteConfig.downloadConfig()
	}

	fun cancelAll() {
		for (tasks in tasks) {
			if (!tasks.isCancellable()) {
				tasks.cancel()
			}
		}
		// The list is emptied after the loop, so every tracked task is dropped whether or not it
		// was cancelled.
		tasks.clear()
	}

	fun addTask(task: StorageTask) {
		tasks.add(task)
	}

	fun isLoggedIn(): Boolean {
		return FirebaseAuth.getInstance().currentUser != null
	}

	fun removeTask(task: StorageTask) {
		tasks.remove(task)
	}

	fun refreshRemoteConfig() {
		RemoteConfig.reloadConfig()
	}

	/**
	 * Reloads the saved config of the signed-in account, e.g. after a storage broadcast.
	 */
	fun refresh() {
		refreshRemoteConfig()
	}

	fun registerConfigType(key: String, creator: ConfigItem.Creator<*>) {
		SyncConfig.register(key, creator)
	}

	fun getRemoteConfig(): RemoteConfig.SizeLimit {
		return remoteConfig
	}

	fun getConfigStore(): SyncConfig? {
		return RemoteConfig.getConfig()
	}

	fun getLoginEmail(): String? {
		// Returns the first non-empty value, in order: email, phone number, uid. Returns null when
		// no user is signed in.
		return FirebaseAuth.getInstance().currentUser?.let { user ->
			if (user.email.isNullOrEmpty().not()) {
				user.email
			} else if (user.phoneNumber.isNullOrEmpty().not()) {
				user.phoneNumber
			} else if (user.uid.isNullOrEmpty().not()) {
				user.uid
			} else null
		}
	}

	fun deleteFile(inputPath: String, key: String?) {
		// A null or unknown key gives a null setting, and that null is still put into the bundle.
		val setting = settings[key]
		StorageService.startStorageService(AppHelper.getContext(), "action_delete", Bundle().apply {
			putString("extra_input_file_path", inputPath)
			putBoolean("extra_in_show_notify", false)
			putParcelable("extra_setting", setting)
		})
	}

	fun uploadFile(inputPath: String, showNotify: Boolean, key: String?): Boolean {
		val inF = File(inputPath)
		// A missing local file returns false and starts nothing. True only means the service was
		// asked to start, not that the upload succeeded.
		if (inF.exists().not()) return false
		val setting = settings[key]
		// The remote name is a digest of the absolute path, so uploading the same local path twice
		// targets the same "files/<digest>" entry.
		val destPath = "files/" + HashUtils.digestString(inF.absolutePath)
		StorageService.startStorageService(AppHelper.getContext(), "action_upload", Bundle().apply {
			putString("extra_input_file_path", inputPath)
			putString("extra_dest_path", destPath)
			putBoolean("extra_in_show_notify", showNotify)
			putParcelable("extra_setting", setting)
		})
		return true
	}

	fun getSetting(key: String?): SettingBean? {
		return if (settings.containsKey(key)) settings[key] else null
	}

	/**
	 * Upload options sent to StorageService inside a Bundle. equals and hashCode both cover all
	 * five fields.
	 */
	class SettingBean(
		val prefix: String,
		val notNeedCalculateSize: Boolean,
		val needDeleteLocal: Boolean = true,
		var head: Boolean = false,
		var background: Boolean = false
	) : Parcelable {

		companion object {

			@JvmField
			val CREATOR = SettingBeanCreator()
		}

		class SettingBeanCreator : Parcelable.Creator<SettingBean> {

			override fun createFromParcel(source: Parcel): SettingBean {
				return SettingBean(source)
			}

			override fun newArray(size: Int): Array<SettingBean?> {
				return arrayOfNulls(size)
			}

		}

		/**
		 * Reads the fields in the order writeToParcel writes them: prefix first, then four flags
		 * as bytes, where any non-zero byte means true. A null prefix makes the read throw.
		 */
		constructor(parcel: Parcel) : this(
			parcel.readString()!!,
			parcel.readByte() != 0.toByte(),
			parcel.readByte() != 0.toByte(),
			parcel.readByte() != 0.toByte(),
			parcel.readByte() != 0.toByte()
		)

		override fun describeContents(): Int {
			return 0
		}

		override fun equals(other: Any?): Boolean {
			if (this === other)
				return true
			if (other !is SettingBean)
				return false

			var result = (this.prefix == other.prefix)
			result = result && (this.notNeedCalculateSize == other.notNeedCalculateSize)
			result = result && (this.needDeleteLocal == other.needDeleteLocal)
			result = result && (this.head == other.head)
			result = result && (this.background == other.background)

			return result
		}


		override fun hashCode(): Int {
			var result = prefix.hashCode()
			// Uses the 31-multiplier combination. For example, prefix hash h with only
			// notNeedCalculateSize true gives (31*h+1)*31*31*31.
			result = 31 * result + (if (notNeedCalculateSize) 1 else 0)
			result = 31 * result + (if (needDeleteLocal) 1 else 0)
			result = 31 * result + (if (head) 1 else 0)
			result = 31 * result + (if (background) 1 else 0)

			return result
		}

		override fun toString(): String {
			return "SettingBean(perfix=$prefix, notNeedCalculateSize=$notNeedCalculateSize, needDeleteLocal=$needDeleteLocal, isHead=$head, isBackground=$background)"
		}

		/**
		 * Each Boolean is written as a single byte, 1 or 0. Any change to this order must be
		 * repeated in the Parcel constructor.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(prefix)
			dest.writeByte((if (notNeedCalculateSize) 1 else 0).toByte())
			dest.writeByte((if (needDeleteLocal) 1 else 0).toByte())
			dest.writeByte((if (head) 1 else 0).toByte())
			dest.writeByte((if (background) 1 else 0).toByte())
		}


	}
}
