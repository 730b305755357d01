package com.android.remoteconfig.thirdpart.firebase

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

import java.util.concurrent.TimeUnit

import unnamed.BaseRemoteConfig

class FirebaseRemoteConfigImpl: BaseRemoteConfig() {
    /**
     * Resolved at construction, so the default Firebase app must already be initialized.
     */
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    override fun setDefaults(defaults: Map<String, out Any>?) {
        remoteConfig.setDefaultsAsync(defaults ?: emptyMap<String, Any>())
    }

    override fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    val allValues: Map<String, RemoteConfigValue>
        get() {
            return remoteConfig.all.map { (key, value) ->
                key to wrapValue(value)
            }.toMap()
        }

    override fun start() {
        sendText("start fetch and activate")

        val startTime = System.currentTimeMillis()

        // The listener runs on both success and failure, so logging and events always follow.
        remoteConfig.fetchAndActivate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                if (task.isSuccessful) {
                    val result = task.result

                    sendText("fetch and activate success: need update = $result")
                    // statusLiveData is updated only when the task succeeded.
                    resultLiveData.postValue(null)
                } else {
                    sendText("fetch and activate failure: ${task.exception}")
                }

                // log show
                val values = allValues
                // The full key dump is logged only when attach was called with enabled set to
                // true.
                if (isActive) {
                    val keyValue = values.mapNotNull {
                        (key, value) -> "$key=\"${value.asString("[error]")}\""
                    }.joinToString(",")

                    sendText(keyValue)
                }

                // event report
                val diff = System.currentTimeMillis() - startTime
                // Integer division truncates, so 2500 ms gives 2 and the bucket "<3".
                val second = diff / 1000

                val timeBucket = when {
                    second < 1  -> "<1"
                    second < 2  -> "<2"
                    second < 3  -> "<3"
                    second < 4  -> "<4"
                    second < 5  -> "<5"
                    second < 6  -> "<6"
                    second < 7  -> "<7"
                    else        -> ">=7"
                }

                sendEvent("remote_config",
                    "state",        "${task.isSuccessful}",
                    "error",        "${task.exception}",
                    "time",         timeBucket)

                // One remote_config_info event is sent per config key; the bracketed number is the
                // value's source.
                for ((key, value) in values) {
                    sendEvent("remote_config_info",
                        "state",        "${task.isSuccessful}",
                        "error",        "${task.exception}",
                        "time",         timeBucket,
                        "info",         "$key=[${value.getSource()}]${value.asString("[error]")}")
                }
            }
        })
    }

    override fun attach(listener: EventListener?, enabled: Boolean) {
        super.attach(listener, enabled)
        updateListener(listener)
        isActive = enabled

        val builder = FirebaseRemoteConfigSettings.Builder()
        // When enabled, 300 seconds is passed to the builder; otherwise the builder's defaults are
        // used.
        if (enabled) builder.setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5)) // 5 minutes
        remoteConfig.setConfigSettingsAsync(builder.build())
    }

    override fun getValue(key: String): RemoteConfigValue {
        return wrapValue(remoteConfig.getValue(key))
    }

    private fun wrapValue(remoteConfigValue: FirebaseRemoteConfigValue): RemoteConfigValue {
        return FirebaseConfigValue(remoteConfigValue)
    }

    class FirebaseConfigValue(private val remoteValue: FirebaseRemoteConfigValue): RemoteConfigValue {
        internal fun unwrap(): FirebaseRemoteConfigValue {
            return remoteValue
        }

        /**
         * A read error is passed to onError when one is given, and the default is returned; with a
         * null onError the error is dropped.
         */
        override fun asString(defaultValue: String?, onError: ((Exception) -> Any?)?): String? {
            return try {
                remoteValue.asString()
            } catch (e: Exception) {
                onError?.invoke(e)
                defaultValue
            }
        }

        override fun getSource(): Int = remoteValue.source
    }
}
