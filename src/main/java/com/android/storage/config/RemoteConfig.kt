/*
 * Keeps the signed-in user's SyncConfig in step between a local JSON file and a remote copy that
 * StorageService moves. currentConfig is the working copy and remoteConfig is the last version
 * known to be remote. syncConfig uploads only when the working copy is newer, and upload or
 * download broadcasts update both fields. Start-up builds an empty default, registers the
 * receiver, loads the local file and starts a sync that re-posts itself every five minutes.
 */
package com.android.storage.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.android.absbase.utils.FileUtils
import com.android.storage.StorageManager
import com.android.storage.service.StorageService
import org.json.JSONObject
import unnamed.AppHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter

object RemoteConfig {
    private var localPathPrefix = "local"
    private val configFilePath: String =
        FileUtils.getStorageDir(AppHelper.getContext(), true) + "/" + "0f0f1bf6cd0de5b22814203e8e69fca1"
    private var configFileName: String = "config"
    private var remoteConfig: SyncConfig? = null
    private var currentConfig: SyncConfig?

    internal var syncMessageWhat: Int = 1
    private var syncDelayMs: Long = 5 * 60 * 1000L
    private var configSaved = false

    private var storageInfo = StorageManager.getRemoteConfig()

    /**
     * The login email, or "local" when nobody is signed in, is appended directly to the fixed base
     * path, so each account gets its own local file.
     */
    private fun getConfigPath() = configFilePath + (StorageManager.getLoginEmail() ?: localPathPrefix)

    private val broadcastReceiver = object : StorageService.StorageBroadcastReceiver() {
        override val actions: Array<String>
            get() = arrayOf(configFileName, getConfigPath())

        override fun acceptsAllActions(): Boolean {
            return false
        }

        override fun onMatchedReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "action_upload" -> {
                    val isSuccess = intent.getBooleanExtra("extra_is_success", false)
                    if (isSuccess) {
                        // Marks the uploaded state as remote, so later syncs skip until
                        // currentConfig changes again.
                        remoteConfig = currentConfig?.copy()
                    }
                }

                "action_download" -> {
                    val isSuccess = intent.getBooleanExtra("extra_is_success", false)
                    val errCode = intent.getIntExtra("extra_error_code", 0)
                    if (isSuccess) {
                        val loadPath = intent.getStringExtra("extra_dest_path")!!
                        // The downloaded file becomes remoteConfig, and it replaces currentConfig
                        // only if it is newer. For example, a local lastModified of 500 against a
                        // downloaded 800 gives a copy of the download. A local 900 keeps the local
                        // copy, which the next sync then uploads.
                        loadConfigFile(
                            loadPath,
                            true
                        )
                    } else if (errCode == 0xffffcd2e.toInt()) {
                        // For this error code the working copy is reset to a fresh config for the
                        // current login, with capacity from storageInfo, zero used and
                        // lastModified 0.
                        val config = SyncConfig()
                        config.lastModified = 0L
                        config.storage.uid = StorageManager.getLoginEmail()
                        config.storage.capacity = storageInfo.maxSize
                        config.storage.used = 0L
                        currentConfig = config
                    }
                }
            }
        }
    }

    private val handlerThread = HandlerThread("ht_rc_dkkkekfks").also { it.start() }
    private val handler = Handler(handlerThread.looper, RemoteConfigHandler)

    private fun setup() {

    }

    private fun saveConfigFile(path: String) {
        // Cleared first so that a null config or a failed write leaves it false; syncConfig checks
        // it right after this call.
        configSaved = false
        val json = currentConfig?.toJson()?.toString() ?: return
        try {
            OutputStreamWriter(FileOutputStream(File(path)), Charsets.UTF_8).use {
                it.write(json)
            }
            configSaved = true
        } catch (e: Exception) {

        }
    }

    private fun loadConfigFile(path: String, forceLatest: Boolean = false): Boolean {
        val file = File(path)
        if (!file.exists()) {
            return false
        }
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            val text = inputStream.reader().readText()
            val readConfig = SyncConfig().fromJson(JSONObject(text))
            // Downloads pass forceLatest. Without it, as at start-up and in reloadConfig, the file
            // simply replaces currentConfig and remoteConfig is left alone.
            if (forceLatest) {
                remoteConfig = readConfig
                if ((currentConfig?.lastModified ?: 0L) < readConfig.lastModified) {
                    currentConfig = readConfig.copy()
                }
            } else {
                currentConfig = readConfig
            }
        } catch (e: Exception) {

        } finally {
            inputStream?.close()
        }
        return true
    }

    fun syncConfig(force: Boolean = false) {
        // Scheduled before any early return, so the 300,000 ms cycle through RemoteConfigHandler
        // keeps going whether or not this call uploads.
        handler.sendEmptyMessageDelayed(syncMessageWhat, syncDelayMs)
        // Without force, the sync proceeds only when local is strictly newer: current 1200 against
        // remote 1000 goes on, but 1000 against 1000 returns.
        if (!force && (currentConfig?.lastModified ?: 0L) <= (remoteConfig?.lastModified
                ?: 0L)
        ) {
            return
        }
        // The config's storage uid must equal the login email; with no login, isSameStorage is
        // false and nothing is uploaded.
        if (!isSameStorage(currentConfig)) {
            return
        }
        saveConfigFile(getConfigPath())
        if (!configSaved) {
            return
        }
        StorageService.startStorageService(
            AppHelper.getContext(),
            "action_upload",
            Bundle().apply {
                putString("extra_input_file_path", getConfigPath())
                putString("extra_dest_path", configFileName)
                putBoolean("extra_in_show_notify", false)
            }
        )
    }

    fun downloadConfig(): SyncConfig? {
        StorageService.startStorageService(
            AppHelper.getContext(),
            "action_download",
            Bundle().apply {
                putString("extra_input_file_path", configFileName)
                putString("extra_dest_path", getConfigPath())
                putBoolean("extra_in_show_notify", false)
            }
        )
        // The download runs in the service, so this returns the config as it was before the call.
        // The new file arrives later through the receiver.
        return currentConfig
    }

    fun getConfig(): SyncConfig? = currentConfig

    fun reloadConfig() {
        if (!loadConfigFile(getConfigPath(), false)) {
            currentConfig = SyncConfig().apply {
                lastModified = 0L
                storage.uid = StorageManager.getLoginEmail()
                storage.capacity = storageInfo.maxSize
                storage.used = 0L
            }
        }
    }

    fun isSameStorage(config: SyncConfig?): Boolean {
        // Returns true only when an email is signed in and equals the config's uid; a null config
        // or null uid gives false.
        return StorageManager.getLoginEmail()?.equals(config?.storage?.uid) ?: false
    }

    class SizeLimit {
        val maxSize: Long = 200 * 1024L * 1024L
    }

    /**
     * The property initializers above run first, so the handler and receiver already exist here.
     * The default must be set before loadConfigFile can replace it and before syncConfig reads it.
     */
    init {
        setup()
        currentConfig = SyncConfig().apply {
            lastModified = 0L
            storage.uid = StorageManager.getLoginEmail()
            storage.capacity = storageInfo.maxSize
            storage.used = 0L
        }

        StorageService.register(AppHelper.getContext(), broadcastReceiver)
        loadConfigFile(getConfigPath())
        syncConfig()
    }
}
