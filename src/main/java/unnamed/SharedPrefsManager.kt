/*
 * Routes SharedPreferences access through proxies that store data either in MMKV or in the
 * platform store. initialize must run first: it fixes the config, starts MMKV under a root folder
 * and switches to system stores if MMKV cannot load. The open methods first look up a weakly held
 * proxy cached by name, mode and root path, and otherwise createProxy builds an MmkvSpProxy
 * (optionally importing the XML file and legacy values) or a SystemSpProxy. MMKV values are tagged
 * byte payloads whose type code is checked on every read, with mismatches sent to the
 * typeMismatchHandler. Changes made by other processes reach MmkvCallbacks, which posts them to a
 * background handler that calls the listeners kept in listenerMap.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.tencent.mmkv.MMKVRecoverStrategic
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The object is its own Handler.Callback for handler and is SpConfig's default
 * typeMismatchHandler.
 */
object SharedPrefsManager : Handler.Callback, TypeMismatchHandler {

    private lateinit var application: Application
    /**
     * Only initialize sets this, and nothing resets it, so initialize takes effect once.
     */
    private var initialized = false
    /**
     * Held weakly, so getDefaultProxy may rebuild this proxy whenever no caller holds it.
     */
    private var defaultProxy: WeakReference<BaseSpProxy>? = null
    private val TAG: String = SharedPrefsManager::class.java.name
    /**
     * Replaced once by initialize; proxies and MMKV callbacks read it at call time, not at
     * construction (except mmapMode).
     */
    private var config = SpConfig()
    /**
     * Store names that always get a SystemSpProxy even while MMKV is in use; filled from
     * excludeList only when initialize is given a config.
     */
    private val mmkvExcludes = HashSet<String>()
    /**
     * Values are weak, so a proxy nobody holds can be collected; its entry then stays in the map
     * with an empty reference until the same key is stored again.
     */
    private val proxyCache = linkedMapOf<String, WeakReference<ProxySharedPrefs>>()
    private const val MSG_LISTENER_PREF_CHANGED = 1
    /**
     * Maps a store name to its listeners, each paired with the proxy it registered on, both held
     * weakly. Concurrent maps are used because registration happens on caller threads while
     * dispatch runs on handlerThread.
     */
    private val listenerMap = ConcurrentHashMap<String,
            ConcurrentHashMap<
                    WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>,
                    WeakReference<ProxySharedPrefs>>>()
    /**
     * Started when the object is first touched, so any use of SharedPrefsManager starts this
     * thread.
     */
    private val handlerThread = HandlerThread("sp_handler_thread").apply { start() }
    /**
     * Messages sent here are processed by handleMessage on handlerThread, off the thread that
     * reported the change.
     */
    private val handler = Handler(handlerThread.looper, this)
    private val mmkvCallbacks = MmkvCallbacks()

    /**
     * Handles a change that MMKV reports from another process; msg.obj carries the id passed to
     * onContentChangedByOuterProcess.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_LISTENER_PREF_CHANGED -> {
                // A message without a String payload is dropped but still counted as handled.
                val key = msg.obj as? String ?: return true
                val listeners = listenerMap[key]
                // Iterates over a copy of the entries so that concurrent register or unregister
                // calls cannot disturb the loop.
                listeners?.entries?.toList()?.forEach { entry ->
                    val listener = entry.key.get() ?: return@forEach
                    // If the registering proxy was collected, the store is reopened via the cache
                    // or a new proxy; before initialize this path fails in checkInitialized.
                    val sp = entry.value.get() ?: getSpProxyWithContext(
                        application,
                        key
                    )
                    // The changed key is not passed on: listeners get the store and an empty key,
                    // so they must reread whatever they need.
                    listener.onSharedPreferenceChanged(sp, "")
                }
            }
        }
        // Returning true tells the Handler that the message was consumed.
        return true
    }

    /**
     * Default reaction to a read with the wrong type: it logs, deletes the key and returns true,
     * so the caller skips its strict-mode error and returns the default. Example: getInt("age", 0)
     * finds a payload with code 5 (a String), so this logs "request 2, but find 5", removes "age",
     * and getInt returns 0.
     */
    override fun onTypeMismatch(sp: ProxySharedPrefs, key: String, requested: Int, found: Int): Boolean {
        config.logger?.log(
            Log.ERROR,
            config.logTag,
            "\"$key\" Type does not match. request $requested, but find $found"
        )
        sp.remove(key)
        return true
    }

    /**
     * Opens the store with the context that AppHelper supplies; the result is cached like any
     * other proxy.
     */
    fun getSpProxy(name: String,
                   mode: Int = Context.MODE_PRIVATE,): BaseSpProxy {
        return getSpProxyWithContext(AppHelper.getContext(), name, mode)
    }

    private fun getDefaultProxy(): ProxySharedPrefs {
        checkInitialized()
        // It is held weakly, so after collection a fresh proxy is built on the same default store
        // (MMKV's, or the system's when MMKV could not start).
        return defaultProxy?.get() ?: (if (config.useMmkv) MmkvSpProxy() else
            SystemSpProxy(null, Context.MODE_PRIVATE, application.getSharedPreferences("default", Context.MODE_PRIVATE))).also {
            defaultProxy = WeakReference(it)
        }
    }

    // Returns the proxy cached under this key and stores the given one, if any.
    private fun cacheProxy(
        name: String, mode: Int,
        rootPath: String? = null,
        proxy: ProxySharedPrefs? = null,
    ): ProxySharedPrefs? {
        // Example: name "user", mode 0 and rootPath null give the key "user__@__0__@__null", so
        // the same name under another mode or root is a separate entry.
        val cacheKey = "${name}__@__${mode}__@__$rootPath"
        // linkedMapOf is not thread-safe, so every read and write goes through this lock.
        synchronized(proxyCache) {
            // Null both when nothing is cached and when the cached proxy was collected.
            val cached = proxyCache[cacheKey]?.get()
            if (proxy != null) {
                proxyCache[cacheKey] = WeakReference(proxy)
            }
            return cached
        }
    }

    private fun checkInitialized() {
        if (!initialized) {
            error("You must call attachBaseContext in Application first")
        }
    }

    /**
     * Only the first call has any effect; later calls return without applying their config. A null
     * config keeps the defaults.
     */
    fun initialize(context: Application, config: SpConfig?) {
        if (initialized) {
            SharedPrefsManager.config.logTag
            return
        }
        initialized = true
        SharedPrefsManager.config = config ?: SharedPrefsManager.config
        application = context
        // With MMKV off, excludes and MMKV setup are skipped, since every store will be a system
        // one.
        if (!SharedPrefsManager.config.useMmkv) return
        config?.excludeList?.let(mmkvExcludes::addAll)
        val rootDir = SharedPrefsManager.config.rootDir
        // With no rootDir set, MMKV files live under filesDir/sp.
        val root = if (rootDir.isNullOrEmpty()) {
            File(context.filesDir, "sp").absolutePath
        } else {
            File(rootDir).absolutePath
        }
        try {
            MMKV.initialize(
                context,
                root,
                if (SharedPrefsManager.config.debugMode) {
                    MMKVLogLevel.LevelInfo
                } else {
                    MMKVLogLevel.LevelNone
                }
            )
        } catch (err: Throwable) {
            // MMKV's native library is missing (a plain JVM host): fall back to system stores.
            SharedPrefsManager.config.useMmkv = false
            return
        }
        // These registrations are made only after MMKV started, so logs, file errors and
        // cross-process changes reach mmkvCallbacks.
        MMKV.registerHandler(mmkvCallbacks)
        MMKV.registerContentChangeNotify(mmkvCallbacks)
    }

    /**
     * Folder where the current backend keeps its files; the system branch needs application, so it
     * requires initialize first.
     */
    fun getRootDir(): String =
        if (config.useMmkv) {
            MMKV.getRootDir()
        } else {
            File(androidx.core.content.ContextCompat.getDataDir(application), "shared_prefs").absolutePath
        }

    /**
     * Always builds a new proxy and replaces any cache entry; callers that want reuse look in the
     * cache first.
     */
    fun createSharedPreferences(
        name: String,
        mode: Int = Context.MODE_PRIVATE,
        cryptKey: String? = null,
        rootPath: String? = null,
        getSystemSP: SystemSpProvider,
    ): ProxySharedPrefs {
        checkInitialized()
        val proxy = createProxy(
            name = name,
            mode = mode,
            useMmkv = config.useMmkv && !mmkvExcludes.contains(name),
            cryptKey = cryptKey,
            rootPath = rootPath,
            getSystemSP = getSystemSP,
        )
        // The earlier cached proxy returned here is discarded; objects already holding it keep
        // using it.
        cacheProxy(name, mode, rootPath, proxy)
        return proxy
    }

    /**
     * Chooses the backend for one store; getSystemSP is called only when the platform store is
     * actually needed.
     */
    private fun createProxy(
        name: String,
        mode: Int,
        useMmkv: Boolean,
        cryptKey: String?,
        rootPath: String?,
        getSystemSP: SystemSpProvider,
    ): BaseSpProxy {
        return if (useMmkv) {
            try {
                MmkvSpProxy(name, mode, cryptKey, rootPath).also { mmkvProxy ->
                    // Move an existing XML preferences file into MMKV and delete it.
                    if (config.migrateEnabled) {
                        val legacyFile = File(
                            androidx.core.content.ContextCompat.getDataDir(
                                application
                            ),
                            "shared_prefs"
                        ).resolve("$name.xml")
                        if (legacyFile.exists()) {
                            // Values are copied into MMKV before the XML file is deleted, so a
                            // failed import leaves the file in place.
                            mmkvProxy.importFrom(getSystemSP.get())
                            // Context.deleteSharedPreferences exists only from API 24; older
                            // devices delete the XML file directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                application.deleteSharedPreferences(name)
                            } else {
                                legacyFile.delete()
                            }
                        }
                    }
                    // Runs on every creation of an MMKV proxy, so values from legacySource are
                    // written again and replace stored ones each time; null or empty maps are
                    // skipped.
                    config.legacySource?.loadValues(name)?.takeIf { it.isNotEmpty() }?.let {
                        mmkvProxy.importAll(it)
                    }
                }
            } catch (err: Exception) {
                SystemSpProxy(name, mode, getSystemSP.get())
            }
        } else {
            SystemSpProxy(name, mode, getSystemSP.get())
        }
    }

    /**
     * A store that is its own Editor, so writes can be chained on the proxy. The defaults here
     * forward reads and listeners to getDelegate and route writes through edit().
     */
    abstract class ProxySharedPrefs(val name: String? = null,
                                    mode: Int = 0) :
        SharedPreferences,
        SharedPreferences.Editor {

        protected abstract fun getDelegate(): SharedPreferences

        /**
         * The first editor from the delegate is kept, so writes through edit() build up in one
         * editor until commit or apply.
         */
        private var cachedEditor: SharedPreferences.Editor? = null

        override fun getAll(): Map<String, *> {
            return getDelegate().all
        }

        override fun getString(key: String, defValue: String?): String? {
            return getDelegate().getString(key, defValue)
        }

        override fun getStringSet(
            key: String,
            defValues: MutableSet<String>?
        ): MutableSet<String>? {
            return getDelegate().getStringSet(key, defValues)
        }

        override fun getInt(key: String, defValue: Int): Int {
            return getDelegate().getInt(key, defValue)
        }

        override fun getLong(key: String, defValue: Long): Long {
            return getDelegate().getLong(key, defValue)
        }

        override fun getFloat(key: String, defValue: Float): Float {
            return getDelegate().getFloat(key, defValue)
        }

        override fun getBoolean(key: String, defValue: Boolean): Boolean {
            return getDelegate().getBoolean(key, defValue)
        }

        override fun contains(key: String): Boolean {
            return getDelegate().contains(key)
        }

        override fun edit(): SharedPreferences.Editor {
            return cachedEditor ?: getDelegate().edit().also { cachedEditor = it }
        }

        override fun registerOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?,
        ) {
            getDelegate().registerOnSharedPreferenceChangeListener(listener)
        }

        override fun unregisterOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?,
        ) {
            getDelegate().unregisterOnSharedPreferenceChangeListener(listener)
        }

        /**
         * Writes go through edit(), so a subclass that overrides edit() decides where they land.
         */
        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            return edit().putString(key, value)
        }

        override fun putStringSet(
            key: String,
            values: MutableSet<String>?,
        ): SharedPreferences.Editor {
            return edit().putStringSet(key, values)
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            return edit().putInt(key, value)
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            return edit().putLong(key, value)
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            return edit().putFloat(key, value)
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            return edit().putBoolean(key, value)
        }

        override fun remove(key: String): SharedPreferences.Editor {
            return edit().remove(key)
        }

        override fun clear(): SharedPreferences.Editor {
            return edit().clear()
        }

        /**
         * Commits whatever edit() returns, which each subclass overrides.
         */
        override fun commit(): Boolean {
            return edit().commit()
        }

        override fun apply() {
            edit().apply()
        }

        /**
         * No-op by default; only MmkvSpProxy copies values in.
         */
        open fun importAll(kvs: Map<String, *>) {}
    }

    /**
     * The public type that getSpProxy and getSpProxyWithContext hand out.
     */
    abstract class BaseSpProxy(
        name: String? = null,
        mode: Int = 0,
    ) : ProxySharedPrefs(name, mode)

    /**
     * Wraps one platform SharedPreferences; reads go straight to it.
     */
    private class SystemSpProxy(name: String?,
                                mode: Int,
                                private val delegate: SharedPreferences) :
        BaseSpProxy(name, mode) {

        override fun getDelegate(): SharedPreferences = delegate

        /**
         * A fresh wrapper on a new platform editor per call, so separate edit() batches do not
         * share pending changes.
         */
        override fun edit(): SharedPreferences.Editor = SystemEditorWrapper(delegate.edit())

        /**
         * Each put on the proxy opens its own editor and applies at once, then returns the proxy.
         * A later commit() on the result therefore runs on a new editor, because the write was
         * already queued by apply.
         */
        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            delegate.edit().putString(key, value).apply()
            return this
        }

        override fun putStringSet(
            key: String,
            values: MutableSet<String>?,
        ): SharedPreferences.Editor {
            delegate.edit().putStringSet(key, values).apply()
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            delegate.edit().putInt(key, value).apply()
            return this
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            delegate.edit().putLong(key, value).apply()
            return this
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            delegate.edit().putFloat(key, value).apply()
            return this
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            delegate.edit().putBoolean(key, value).apply()
            return this
        }

        override fun remove(key: String): SharedPreferences.Editor {
            delegate.edit().remove(key).apply()
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            delegate.edit().clear().apply()
            return this
        }

        /**
         * Pure pass-through; its put methods return the platform editor, so chained calls continue
         * on that editor rather than on the wrapper.
         */
        private class SystemEditorWrapper(private val editor: SharedPreferences.Editor) :
            SharedPreferences.Editor {
            override fun putString(key: String, value: String?) =
                editor.putString(key, value)

            override fun putStringSet(key: String, values: MutableSet<String>?) =
                editor.putStringSet(key, values)

            override fun putInt(key: String, value: Int) = editor.putInt(key, value)

            override fun putLong(key: String, value: Long) = editor.putLong(key, value)

            override fun putFloat(key: String, value: Float) =
                editor.putFloat(key, value)

            override fun putBoolean(key: String, value: Boolean) =
                editor.putBoolean(key, value)

            override fun remove(key: String) = editor.remove(key)
            override fun clear() = editor.clear()
            override fun commit() = editor.commit()

            override fun apply() {
                editor.apply()
            }
        }
    }

    /**
     * The MMKV-backed store; a null or empty name opens MMKV's default instance.
     */
    private class MmkvSpProxy(
        name: String? = null,
        mode: Int = Context.MODE_PRIVATE,
        cryptKey: String? = null,
        rootPath: String? = null,
    ) : BaseSpProxy(name, mode) {
        /**
         * Captured once, so later changes to config.mmkvMode do not affect open stores.
         */
        private val mmapMode = config.mmkvMode
        private val mmkv: MMKV = if (name.isNullOrEmpty()) {
            // checkNotNull throws IllegalStateException when MMKV returns null, which createProxy
            // catches and turns into a system store.
            checkNotNull(MMKV.defaultMMKV(mmapMode, cryptKey))
        } else {
            checkNotNull(
                MMKV.mmkvWithID(
                    name,
                    mmapMode,
                    cryptKey,
                    rootPath
                )
            )
        }
        private val mmapId = mmkv.mmapID()
        /**
         * MMKV itself implements SharedPreferences and serves getDelegate for the members not
         * overridden here.
         */
        private val sharedPrefs: SharedPreferences = mmkv

        /**
         * Returns the count that MMKV reports for the import; used only during migration in
         * createProxy.
         */
        fun importFrom(source: SharedPreferences): Int {
            return mmkv.importFromSharedPreferences(source)
        }

        /**
         * Picks the put method from each value's runtime type so that the value gets the matching
         * type code. Values of other types, including null, are skipped; a Set is assumed to hold
         * Strings.
         */
        override fun importAll(kvs: Map<String, *>) {
            kvs.forEach { (key, value) ->
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is String -> putString(key, value)
                    is Set<*> -> @Suppress("UNCHECKED_CAST") putStringSet(
                        key,
                        value as MutableSet<String>
                    )

                    else -> Unit
                }
            }
        }

        /**
         * Decodes every key's payload into its value; a key with no bytes maps to null. With no
         * keys, an empty new map is returned.
         */
        override fun getAll(): Map<String, *> {
            val keys = mmkv.allKeys()
            if (keys.isNullOrEmpty()) {
                return HashMap<String, Any?>()
            }
            val resultMap = LinkedHashMap<String, Any?>(keys.size)
            keys.forEach {
                resultMap[it] = mmkv.decodeBytes(it, null)
                    ?.let(TransBytesUtils::decodePayload)
                    ?.second
            }
            return resultMap
        }

        override fun getDelegate(): SharedPreferences {
            return sharedPrefs
        }

        /**
         * Type code 5 marks a String. No stored bytes gives defValue. On a code mismatch the
         * handler runs, and if it is absent or does not return true, strictMode throws
         * IllegalStateException, otherwise the error is logged. In both cases defValue is
         * returned. On a match, a payload that is not a String also falls back to defValue.
         */
        override fun getString(key: String, defValue: String?): String? {
            val version = 5
            var result: String? = defValue
            mmkv.decodeBytes(key, null)?.let(TransBytesUtils::decodePayload)?.let {
                if (it.first != version) {
                    if (config.typeMismatchHandler?.onTypeMismatch(
                            this,
                            key,
                            version,
                            it.first
                        ) != true
                    ) {
                        val msg = "Type does not match. request $version, but find ${it.first}"
                        if (config.strictMode) {
                            error(msg)
                        } else {
                            config.logger?.log(Log.ERROR, config.logTag, msg)
                        }
                    }
                } else {
                    result = it.second as? String ?: result
                }
            }
            return result
        }

        @Suppress("UNCHECKED_CAST")
        override fun getStringSet(
            key: String,
            defValues: MutableSet<String>?,
        ): MutableSet<String>? {
            // Code 6 marks a string set; the mismatch handling is the same as in getString, and a
            // payload that is not a set yields defValues.
            val version = 6
            var result: MutableSet<String>? = defValues
            mmkv.decodeBytes(key, null)?.let(TransBytesUtils::decodePayload)?.let {
                if (it.first != version) {
                    if (config.typeMismatchHandler?.onTypeMismatch(
                            this,
                            key,
                            version,
                            it.first
                        ) != true
                    ) {
                        val msg = "Type does not match. request $version, but find ${it.first}"
                        if (config.strictMode) {
                            error(msg)
                        } else {
                            config.logger?.log(Log.ERROR, config.logTag, msg)
                        }
                    }
                } else {
                    result = it.second as? MutableSet<String> ?: result
                }
            }
            return result
        }

        override fun getInt(key: String, defValue: Int): Int {
            // Code 2 marks an Int. Example: a key written by putLong has code 3, so getInt reports
            // 2 versus 3 and returns defValue.
            val version = 2
            var result: Int? = defValue
            mmkv.decodeBytes(key, null)?.let(TransBytesUtils::decodePayload)?.let {
                if (it.first != version) {
                    if (config.typeMismatchHandler?.onTypeMismatch(
                            this,
                            key,
                            version,
                            it.first
                        ) != true
                    ) {
                        val msg = "Type does not match. request $version, but find ${it.first}"
                        if (config.strictMode) {
                            error(msg)
                        } else {
                            config.logger?.log(Log.ERROR, config.logTag, msg)
                        }
                    }
                } else {
                    result = it.second as? Int ?: result
                }
            }
            return result ?: defValue
        }

        override fun getLong(key: String, defValue: Long): Long {
            // Code 3 marks a Long; an Int stored under the key does not widen and counts as a
            // mismatch.
            val version = 3
            var result: Long? = defValue
            mmkv.decodeBytes(key, null)?.let(TransBytesUtils::decodePayload)?.let {
                if (it.first != version) {
                    if (config.typeMismatchHandler?.onTypeMismatch(
                            this,
                            key,
                            version,
                            it.first
                        ) != true
                    ) {
                        val msg = "Type does not match. request $version, but find ${it.first}"
                        if (config.strictMode) {
                            error(msg)
                        } else {
                            config.logger?.log(Log.ERROR, config.logTag, msg)
                        }
                    }
                } else {
                    result = it.second as? Long ?: result
                }
            }
            return result ?: defValue
        }

        override fun getFloat(key: String, defValue: Float): Float {
            // Code 4 marks a Float; the flow matches the other getters.
            val version = 4
            var result: Float? = defValue
            mmkv.decodeBytes(key, null)?.let(TransBytesUtils::decodePayload)?.let {
                if (it.first != version) {
                    if (config.typeMismatchHandler?.onTypeMismatch(
                            this,
                            key,
                            version,
                            it.first
                        ) != true
                    ) {
                        val msg = "Type does not match. request $version, but find ${it.first}"
                        if (config.strictMode) {
                            error(msg)
                        } else {
                            config.logger?.log(Log.ERROR, config.logTag, msg)
                        }
                    }
                } else {
                    result = it.second as? Float ?: result
                }
            }
            return result ?: defValue
        }

        override fun getBoolean(key: String, defValue: Boolean): Boolean {
            // Code 1 marks a Boolean; the flow matches the other getters.
            val version = 1
            var result: Boolean? = defValue
            mmkv.decodeBytes(key, null)?.let(TransBytesUtils::decodePayload)?.let {
                if (it.first != version) {
                    if (config.typeMismatchHandler?.onTypeMismatch(
                            this,
                            key,
                            version,
                            it.first
                        ) != true
                    ) {
                        val msg = "Type does not match. request $version, but find ${it.first}"
                        if (config.strictMode) {
                            error(msg)
                        } else {
                            config.logger?.log(Log.ERROR, config.logTag, msg)
                        }
                    }
                } else {
                    result = it.second as? Boolean ?: result
                }
            }
            return result ?: defValue
        }

        /**
         * Checks only that the key exists in MMKV, whatever its type code.
         */
        override fun contains(key: String): Boolean {
            return getDelegate().contains(key)
        }

        // Drops the registrations of this listener and those whose listener was collected.
        override fun unregisterOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?,
        ) {
            // The default store has no name, so nothing is registered for it.
            val name = name ?: return
            // WeakReference compares by identity, so matching is done on the referent; a null
            // argument matches exactly the collected entries.
            listenerMap[name]?.keys?.filter {
                it.get() == listener || it.get() == null
            }?.forEach {
                listenerMap[name]?.remove(it)
            }
        }

        /**
         * First prunes collected listeners. The listener is held weakly, so the caller must keep a
         * strong reference or it will never be called. In this code, listeners registered here are
         * called only from handleMessage, after another process changes the store.
         */
        override fun registerOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?,
        ) {
            unregisterOnSharedPreferenceChangeListener(null)
            val name = name ?: return
            if (listener == null) return
            val typeMap = listenerMap.getOrPut(name) { ConcurrentHashMap() }
            // A listener already registered under this name is not added twice, even through a
            // different proxy.
            val has = typeMap.filter { (f, _) ->
                f.get() == listener
            }.isNotEmpty()
            if (!has) {
                typeMap[WeakReference(listener)] = WeakReference(this)
            }
        }

        /**
         * The proxy is its own editor, so every put below writes to MMKV at once with no batching.
         */
        override fun edit(): SharedPreferences.Editor = this

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            // Stored as a payload that TransBytesUtils tags with a type code, which the matching
            // getter checks.
            mmkv.encode(key, TransBytesUtils.encodeString(value))
            return this
        }

        override fun putStringSet(
            key: String,
            values: MutableSet<String>?,
        ): SharedPreferences.Editor {
            mmkv.encode(key, TransBytesUtils.encodeStringSet(values))
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            mmkv.encode(key, TransBytesUtils.encodeInt32(value))
            return this
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            mmkv.encode(key, TransBytesUtils.encodeInt64(value))
            return this
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            mmkv.encode(key, TransBytesUtils.encodeFloat(value))
            return this
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            mmkv.encode(key, TransBytesUtils.encodeBoolean(value))
            return this
        }

        override fun remove(key: String): SharedPreferences.Editor {
            mmkv.remove(key)
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            mmkv.clear()
            return this
        }

        /**
         * MMKV writes happen in the put calls, so this only calls mmkv.apply and reports success
         * whatever the result.
         */
        override fun commit(): Boolean {
            mmkv.apply()
            return true
        }

        override fun apply() {
            mmkv.apply()
        }
    }

    /**
     * Settings read at call time. Members with private setters can only change inside this class,
     * which changes none, so they keep the defaults shown.
     */
    class SpConfig {
        var rootDir: String? = null
            private set
        var logger: LogListener? = null
        /**
         * When a mismatch is not handled, true makes reads throw and false only logs.
         */
        var strictMode = true
        var legacySource: LegacyValueSource? = null
            private set
        var useMmkv = true
        /**
         * The default is SharedPrefsManager, which removes the offending key and returns true.
         */
        var typeMismatchHandler: TypeMismatchHandler? = SharedPrefsManager
            private set
        /**
         * Passed straight to MMKV as the open mode of each MMKV proxy.
         */
        var mmkvMode = 2
        var debugMode = false
        var migrateEnabled = false
        var logTag = "SP"
            private set
        /**
         * Read by MmkvCallbacks when MMKV reports a damaged file: true asks MMKV to recover, false
         * to discard.
         */
        var recoverEnabled = true
        var excludeList: List<String>? = null
            private set

        interface LegacyValueSource {
            fun loadValues(name: String): Map<String, *>?
        }

        interface LogListener {
            fun log(priority: Int, tag: String, msg: String)
        }
    }

    // Receives MMKV log output, error recovery requests and changes made by other processes.
    private class MmkvCallbacks : com.tencent.mmkv.MMKVHandler, com.tencent.mmkv.MMKVContentChangeNotification {
        /**
         * Recovery follows config.recoverEnabled, read at call time, and onMMKVFileLengthError
         * does the same.
         */
        override fun onMMKVCRCCheckFail(mmapId: String?): MMKVRecoverStrategic {
            return if (config.recoverEnabled) MMKVRecoverStrategic.OnErrorRecover else MMKVRecoverStrategic.OnErrorDiscard
        }

        override fun mmkvLog(
            level: MMKVLogLevel?,
            file: String?,
            line: Int,
            func: String?,
            message: String?,
        ) {
            // MMKV lines marked LevelNone are dropped.
            if (level == MMKVLogLevel.LevelNone) return
            val text = "<$file:$line::$func> $message"
            // Maps MMKV levels to logcat priorities; a null or unknown level becomes VERBOSE. With
            // no logger set, a new LogcatPrinter writes to logcat.
            val priority = when (level) {
                MMKVLogLevel.LevelDebug -> Log.DEBUG
                MMKVLogLevel.LevelInfo -> Log.INFO
                MMKVLogLevel.LevelWarning -> Log.WARN
                MMKVLogLevel.LevelError -> Log.ERROR
                else -> Log.VERBOSE
            }
            (config.logger ?: LogcatPrinter()).log(priority, config.logTag, text)
        }

        override fun wantLogRedirecting(): Boolean {
            // MMKV's log output always goes to mmkvLog.
            return true
        }

        /**
         * Runs on the thread where MMKV reports the change and only queues work for handlerThread.
         */
        override fun onContentChangedByOuterProcess(mmapId: String?) {
            if (mmapId == null) return
            // Drops a still-pending notice that carries this same object, so a burst of changes
            // calls listeners once.
            handler.removeMessages(MSG_LISTENER_PREF_CHANGED, mmapId)
            handler.obtainMessage(MSG_LISTENER_PREF_CHANGED, mmapId).sendToTarget()
        }

        override fun onMMKVFileLengthError(mmapId: String?): MMKVRecoverStrategic {
            return if (config.recoverEnabled) MMKVRecoverStrategic.OnErrorRecover else MMKVRecoverStrategic.OnErrorDiscard
        }
    }

    /**
     * Defers getting the platform store until a proxy is actually built; as a fun interface it can
     * be passed as a lambda.
     */
    fun interface SystemSpProvider {
        fun get(): SharedPreferences
    }

    /**
     * These helpers use the default store and commit each write right away.
     */
    fun saveString(key: String, value: String) {
        getDefaultProxy().putString(key, value).commit()
    }

    fun getString(key: String, defValue: String?): String? {
        return getDefaultProxy().getString(key, defValue)
    }

    fun saveBoolean(key: String, value: Boolean) {
        getDefaultProxy().putBoolean(key, value).commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getDefaultProxy().getBoolean(key, defValue)
    }

    /**
     * Lets Java callers reach the object through a static field.
     */
    @JvmField
    val instance: SharedPrefsManager = this

    fun saveFloat(key: String, value: Float) {
        getDefaultProxy().putFloat(key, value).commit()
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getDefaultProxy().getFloat(key, defValue)
    }

    /**
     * Releases MMKV through onExit, only when MMKV is the active backend.
     */
    fun exit() {
        if (config.useMmkv) MMKV.onExit()
    }

    /**
     * The store behind BaseApplication's and BaseActivity's getSharedPreferences: the cached
     * proxy for this name and mode, else a new one whose system store comes from [provider].
     * Before initialize, the system store itself.
     */
    @JvmStatic
    fun getSharedPreferences(
        name: String,
        mode: Int = Context.MODE_PRIVATE,
        cryptKey: String? = null,
        rootPath: String? = null,
        provider: SystemSpProvider,
    ): SharedPreferences {
        if (!initialized) return provider.get()
        return cacheProxy(name, mode, rootPath)
            ?: createSharedPreferences(name, mode, cryptKey, rootPath, provider)
    }

    /**
     * Needs initialize first. On a cache miss, it fetches the context's own store before choosing
     * a backend.
     */
    @JvmStatic
    fun openDefaultSharedPreferences(
        context: Context,
        name: String,
        mode: Int = Context.MODE_PRIVATE,
        cryptKey: String? = null,
        rootPath: String? = null,
    ): ProxySharedPrefs {
        checkInitialized()
        return cacheProxy(name, mode, rootPath) ?: run {
            val sysSp = context.getSharedPreferences(name, mode)
            // A context whose getSharedPreferences already returns a proxy yields that proxy, so
            // it is not wrapped again.
            if (sysSp is ProxySharedPrefs) return@run sysSp
            createSharedPreferences(
                name,
                mode,
                cryptKey,
                rootPath
            ) { sysSp }
        }
    }

    @JvmStatic
    fun getProxy(
        name: String,
        mode: Int = Context.MODE_PRIVATE,
        cryptKey: String? = null,
        rootPath: String? = null,
    ): ProxySharedPrefs =
        openDefaultSharedPreferences(
            AppHelper.getContext(),
            name,
            mode,
            cryptKey,
            rootPath,
        )

    /**
     * The cast throws ClassCastException if the proxy is a ProxySharedPrefs that is not a
     * BaseSpProxy.
     */
    fun getSpProxyWithContext(
        context: Context,
        name: String,
        mode: Int = Context.MODE_PRIVATE,
    ): BaseSpProxy {
        val sp = openDefaultSharedPreferences(context, name, mode)
        return sp as BaseSpProxy
    }
}
