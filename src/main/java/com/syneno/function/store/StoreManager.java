/*
 * Keeps a downloaded two-stage store catalogue and indexes its entries for lookup by package name,
 * id and type. A config file is fetched first, and its version tree yields the URL of the data
 * file for version code 38, which is fetched next. Both downloads are copied into the config
 * directory, and cached copies are reused while the config has not expired and its last-update
 * stamp is unchanged. Once data is present, notifyReady parses it, walks up to four levels of
 * children into per-type maps and calls every registered ReadyListener. After a failure, a retry
 * waits until 30 minutes have passed since the last recorded request of that kind, and a network
 * reconnect reloads until data has been ready once.
 */
package com.syneno.function.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.android.absbase.receiver.NetworkStateReceiver;
import com.android.absbase.utils.DebugUtils;
import com.android.absbase.utils.FileUtils;
import com.android.absbase.utils.SharedPrefs;
import com.google.gson.Gson;
import com.syneno.app.AppSettings;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.utils.CacheKeys;
import com.syneno.utils.LocalFileUtils;
import com.syneno.utils.PathUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.AppHelper;
import unnamed.Base64Util;
import unnamed.DownloadListener;
import unnamed.DownloadTarget;
import unnamed.DownloadTask;
import unnamed.Downloader;
import unnamed.StorageDirs;

/**
 * Used as a single shared instance; the config cache and its stamp are static, while the indexed
 * maps and download flags belong to the instance.
 */
public class StoreManager {

    private static final String TAG = "l";

    /**
     * Cached config and data files are read from this directory, and completed downloads are
     * copied into it.
     */
    private static final String configDirPath = StorageDirs.configDir + File.separator;
    /**
     * Despite its name, both the config and the data downloads are written here first and then
     * copied into configDirPath by saveDownloadedFile.
     */
    private static final String effectDirPath = StorageDirs.downloadDir + File.separator;
    /**
     * Stamp of the config as first read from cache by startLoad, and -1 until then. checkForUpdate
     * compares it with the stamp of a freshly downloaded config to decide whether the data file
     * must be fetched again.
     */
    private static long lastConfigUpdateTime = -1;
    /**
     * loadCachedConfig returns this field whenever it is non-null, so code that wants the file
     * re-read clears it first.
     */
    private static ConfigBean cachedConfig = null;
    /**
     * Resolves through the holder class, so it is the same object that getInstance returns.
     */
    public static final StoreManager instance = getInstance();

    /**
     * Root of the last parsed data; each parseOnlineData call replaces it.
     */
    private OnlineDataBean currentOnlineData;

    /**
     * Holds the root without any support check, and each child that passes the support check,
     * keyed by id.
     */
    private Map<String, OnlineDataBean> onlineDataById = new HashMap<>();

    /**
     * Every supported entry of any type that has a non-empty package name; this is the map that
     * the package lookups read.
     */
    private Map<String, EffectBean> effectsByPkgName = new HashMap<>();
    /**
     * Linked maps keep entries in the order the data file lists them.
     */
    private Map<String, EffectBean> animEffects = new LinkedHashMap<>();// type 1
    // type 2
    private Map<String, EffectBean> type2Effects = new LinkedHashMap<>();
    // type 3
    private Map<String, EffectBean> type3Effects = new LinkedHashMap<>();
    private Map<String, EffectBean> generalEffects = new LinkedHashMap<>();// type 3 and 4
    private Map<String, EffectBean> type7Effects = new LinkedHashMap<>();// type 7
    private Map<String, EffectBean> type8Effects = new LinkedHashMap<>();// type 8
    private Map<String, EffectBean> type11Effects = new LinkedHashMap<>();// type 11
    /**
     * Tutorial maps are keyed by tutorial id, not by package name.
     */
    private Map<String, TutorialLocalDataBean> type9Tutorials = new LinkedHashMap<>();// type 9
    private Map<String, TutorialLocalDataBean> type10Tutorials = new LinkedHashMap<>();// type 10
    /**
     * classifyBean only ever puts the entry with id "5" here.
     */
    private Map<String, EffectBean> type12Effects = new LinkedHashMap<>();// type 12

    /**
     * Memo from a path to its md5 name, filled lazily by getHashedName and never cleared here.
     */
    private Map<String, String> valueCache = new HashMap<>();

    /**
     * Set when a download starts and cleared when it completes. onError leaves the flag set, so
     * retryPendingDownloads treats a failed or cancelled download as still pending.
     */
    private boolean configDownloading = false;
    private boolean effectDownloading = false;

    /**
     * A concurrent queue lets notifyReady iterate while other threads add listeners.
     */
    private ConcurrentLinkedQueue<ReadyListener> readyListeners = new ConcurrentLinkedQueue<>();

    /**
     * Set by the first notifyReady and never reset; once it is set, a reconnect no longer triggers
     * a reload.
     */
    private boolean dataReady = false;

    private DownloadListener configDownloadListener = new DownloadListener() {

        @Override
        public void onStart() {
            configDownloading = true;
        }

        @Override
        public void onTaskCompleted(DownloadTarget response) {
            // Order matters: the file is copied first, then the static cache is cleared so
            // loadCachedConfig re-reads the new file instead of returning the old object. Only
            // after that are the time stamp and checkForUpdate handled.
            try {
                configDownloading = false;
                saveDownloadedFile(response);
                cachedConfig = null;
                cachedConfig = loadCachedConfig();

                // Stored in milliseconds; isConfigExpired converts the gap to whole minutes before
                // comparing it with the config interval.
                SharedPrefs.of("config").putLong2("time", System.currentTimeMillis());
                checkForUpdate();

                Downloader.getInstance().remove(response.getUrl());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskAdded(DownloadTarget response) {
        }

        @Override
        public void onError(Exception response) {
            response.printStackTrace();
            // Falls back to cached files when offline or inside the 30-minute retry window;
            // otherwise it retries and stamps the request time. The very first error finds no
            // stamp (0), so it retries at once, while a second error 10 minutes later falls back
            // to the cache.
            Context context = AppHelper.getContext();
            boolean connected = isNetworkConnected(context);
            if (!connected || !isRetryAllowed(1)) {
                if (hasCachedConfig()) {
                    cachedConfig = loadCachedConfig();
                }
                if (hasCachedEffects()) {
                    notifyReady();
                }
            } else {
                requestConfigDownload();
                AppSettings.prefs.setConfigRequestTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onProgress(long c, long l) {
            String msg = "onProgress: config file " + c + " / " + l;
        }

        @Override
        public void onSpeedChanged(long l) {

        }
    };

    /**
     * Completion copies the data file into the config directory and then notifies, which parses
     * that copy.
     */
    private DownloadListener effectDownloadListener = new DownloadListener() {
        @Override
        public void onStart() {
            effectDownloading = true;
        }

        @Override
        public void onTaskCompleted(DownloadTarget response) {
            // Clearing the flag and removing the task come before the copy, so a failed copy does
            // not leave the download marked pending.
            effectDownloading = false;
            Downloader.getInstance().remove(response.getUrl());
            try {
                saveDownloadedFile(response);
                notifyReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskAdded(DownloadTarget response) {
            effectDownloading = true;
        }

        @Override
        public void onError(Exception response) {
            // Same fallback rule as the config listener, but it checks the effect request stamp
            // and does not reload the config.
            Context context = AppHelper.getContext();
            boolean connected = isNetworkConnected(context);
            if (!connected || !isRetryAllowed(2)) {
                if (hasCachedEffects()) {
                    notifyReady();
                }
            } else {
                requestEffectDownload();
                AppSettings.prefs.setEffectRequestTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onProgress(long c, long l) {
            String msg = "onProgress: effect file " + c + " / " + l;
        }

        @Override
        public void onSpeedChanged(long l) {

        }
    };

    /**
     * Registers for network events when the single instance is built; only a connect event acts,
     * and only while no data has been ready.
     */
    private StoreManager() {
        NetworkStateReceiver.COMPANION.getInstance().addListener(new NetworkStateReceiver.NetworkListener() {

            @Override
            public void onNetworkChanging() {
            }

            @Override
            public void onNetworkStateChanged(NetworkStateReceiver.NetworkType type, NetworkStateReceiver.NetworkState state) {
            }

            @Override
            public void onNetworkConnected() {
                if (!dataReady) {
                    reload();
                }
            }
        });

    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final StoreManager INSTANCE = new StoreManager();
    }

    public static StoreManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean hasCachedConfig() {
        return FileUtils.isFileExist(configDirPath + "02dda8b322cc9afc1d17ae05d54dd065");
    }

    private boolean hasCachedEffects() {
        return FileUtils.isFileExist(configDirPath + "ef387739c40beb0111776acb1b6294aa");
    }

    /**
     * The config gives its expiry interval in minutes. A config is expired when the whole minutes
     * since the stamp exceed that interval: with an interval of 60, a gap of 61.5 minutes gives 61
     * > 60, so it is expired, while exactly 60 is not. With no stamp the gap is huge, so the
     * config counts as expired; with no cached config it never does.
     */
    private boolean isConfigExpired() {
        if (cachedConfig == null) {
            return false;
        }
        long interval = cachedConfig.getTime(); // minutes
        long lastModTime = SharedPrefs.of("config").readLong("time", 0);
        long gap = System.currentTimeMillis() - lastModTime;
        if (gap / 1000 / 60 > interval) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that two callers cannot rebuild the shared maps at the same time. It
     * re-parses the data file on every call, then marks data ready and calls each listener on the
     * calling thread.
     */
    private synchronized void notifyReady() {
        StoreManager manager = StoreManager.getInstance();
        File file = new File(configDirPath, "ef387739c40beb0111776acb1b6294aa");
        manager.readOnlineDataFile(file);

        dataReady = true;
        for (ReadyListener listener : readyListeners) {
            listener.onLoaded();
        }
    }

    private void startLoad() {
        if (hasCachedConfig()) {
            cachedConfig = loadCachedConfig();
            if (cachedConfig != null) {
                // Records the stamp of the cached config before any new download, so the later
                // comparison in checkForUpdate can detect a changed config.
                lastConfigUpdateTime = cachedConfig.getLastUpdateTime();
            }
            // An expired config is fetched again; a fresh one goes straight to checkForUpdate,
            // which notifies if the data file is already cached.
            if (isConfigExpired()) {
                requestConfigDownload();
            } else {
                checkForUpdate();
            }
        } else {
            requestConfigDownload();
        }
    }

    /**
     * All maps are cleared before re-indexing, so entries missing from the new data disappear. Any
     * exception is only printed, and the method returns currentOnlineData as far as it was set and
     * indexed.
     */
    public OnlineDataBean parseOnlineData(String jsonStr) {
        try {
            // Outside debug builds, or whenever the text does not start with "{", two wrapper
            // characters are cut from each end before Base64 decoding. For a 10-character input,
            // substring(2, 8) is decoded.
            if (!DebugUtils.isDebug() || !jsonStr.trim().startsWith("{")) {
                jsonStr = Base64Util.decodeBase64(jsonStr.substring(2, jsonStr.length() - 2));
            }
            Gson parser = new Gson();
            // Parsed as EffectBean and held as its OnlineDataBean supertype.
            currentOnlineData = parser.fromJson(jsonStr, EffectBean.class);
            onlineDataById.clear();
            effectsByPkgName.clear();
            animEffects.clear();
            type2Effects.clear();
            type3Effects.clear();
            generalEffects.clear();
            type7Effects.clear();
            type8Effects.clear();
            type11Effects.clear();
            type9Tutorials.clear();
            type10Tutorials.clear();
            type12Effects.clear();
            onlineDataById.put(currentOnlineData.getId(), currentOnlineData);

            // Walks at most four levels below the root, always passing the parent along. Each
            // parent is classified before its children, so its path is already fully joined when
            // the children build theirs. Levels deeper than four are not visited.
            List<OnlineDataBean> beanList = currentOnlineData.getChild();
            if (beanList != null && beanList.size() > 0) {
                for (int i = 0; i < beanList.size(); i++) {
                    OnlineDataBean childBean = beanList.get(i);

                    classifyBean(currentOnlineData, childBean);
                    List<OnlineDataBean> childBeanList = childBean.getChild();
                    if (childBeanList != null && childBeanList.size() > 0) {
                        for (int j = 0; j < childBeanList.size(); j++) {
                            OnlineDataBean childBean2 = childBeanList.get(j);
                            classifyBean(childBean, childBean2);
                            List<OnlineDataBean> childBeanList2 = childBean2.getChild();
                            if (childBeanList2 != null && childBeanList2.size() > 0) {
                                for (int k = 0; k < childBeanList2.size(); k++) {
                                    OnlineDataBean childBean3 = childBeanList2.get(k);
                                    classifyBean(childBean2, childBean3);
                                    List<OnlineDataBean> childBeanList3 = childBean3.getChild();
                                    if (childBeanList3 != null && childBeanList3.size() > 0) {
                                        for (int h = 0; h < childBeanList3.size(); h++) {
                                            OnlineDataBean childBean4 = childBeanList3.get(h);
                                            classifyBean(childBean3, childBean4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentOnlineData;
    }

    /**
     * Rule 1 reads the config request stamp and any other value reads the effect stamp. A retry is
     * allowed when no stamp is set or when more than 30 whole minutes have passed: at 31 minutes
     * it is allowed, but at 30 minutes 59 seconds the integer result is 30, which is not greater
     * than 30.
     */
    private boolean isRetryAllowed(int ruleId) {
        long lastUpdateTime = ruleId == 1 ? AppSettings.prefs.getConfigRequestTime() : AppSettings.prefs.getEffectRequestTime();
        if (lastUpdateTime == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastUpdateTime) / 1000 / 60 > 30) {
            return true;
        }
        return false;
    }

    /**
     * Passes the name before the package name, zero as the fourth argument and resId as the
     * seventh.
     */
    public com.syneno.db.bean.FilterSettings toDbBean(OnlineDataBean myBeanImage, int resId, String element, boolean unzip, int zipState) {
        return com.syneno.db.bean.FilterSettings.create(
                myBeanImage.getName(), myBeanImage.getPkgName(), 0, 0,
                myBeanImage.isNeedBuy(), 1, resId, element, true, unzip, zipState);
    }

    /**
     * Returns false for a null context, a missing service or no connected active network.
     */
    private boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = null;
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    private ConfigBean loadCachedConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }
        String cacheName = "02dda8b322cc9afc1d17ae05d54dd065";
        String cachePath = configDirPath + cacheName;
        return ConfigBean.parse(cachePath);
    }

    // Finds the config entry whose version list covers version code 38
    private ConfigBean findMatchingConfig(ConfigBean config) {
        // The version field may be a single code ("38"), a range ("30-40") or a comma list of
        // both. For "12,30-40", 12 misses, and then the range 30..40 reaches 38 and returns this
        // node. A malformed range anywhere gives null for the whole subtree without checking its
        // children, and a non-numeric code throws, which is caught and also gives null.
        if (config == null) {
            return null;
        }
        String targetVersionStr = config.getVersion();
        if (TextUtils.isEmpty(targetVersionStr)) {
            return null;
        }
        try {
            if (targetVersionStr.contains(",")) {
                String[] vcs = targetVersionStr.split(",");
                for (String vc : vcs) {
                    if (vc.contains("-")) {
                        String[] rangeArr = vc.split("-");
                        if (rangeArr.length < 2) {
                            return null;
                        }
                        int start = Integer.valueOf(rangeArr[0]);
                        int end = Integer.valueOf(rangeArr[1]);
                        for (int i = start; i <= end; i++) {
                            String versionCodeHint = "versionCode = " + i;
                            if (38 == i) {
                                return config;
                            }
                        }
                    } else {
                        String versionCodeHint = "versionCode = " + vc;
                        if (38 == Integer.valueOf(vc)) {
                            return config;
                        }
                    }
                }
            } else if (targetVersionStr.contains("-")) {
                String[] rangeArr = targetVersionStr.split("-");
                if (rangeArr.length < 2) {
                    return null;
                }
                int start = Integer.valueOf(rangeArr[0]);
                int end = Integer.valueOf(rangeArr[1]);
                for (int i = start; i <= end; i++) {
                    String versionCodeHint = "versionCode = " + i;
                    if (38 == i) {
                        return config;
                    }
                }
            } else {
                String versionCodeHint = "versionCode = " + config.getVersion();
                if (38 == Integer.valueOf(config.getVersion())) {
                    return config;
                }
            }
            // Reached only when this node does not cover 38; children are searched depth-first and
            // the first match wins.
            List<ConfigBean> childList = config.getChild();
            if (childList == null || childList.size() == 0) {
                return null;
            }
            for (ConfigBean childBean : childList) {
                ConfigBean result = findMatchingConfig(childBean);
                if (result != null) {
                    return result;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the data file is cached and the config stamp is unchanged, it notifies; when the stamp
     * changed, it fetches again; when no data file is cached, it fetches. With a cached data file
     * but no cached config, nothing happens.
     */
    private void checkForUpdate() {
        if (hasCachedEffects()) {
            if (cachedConfig != null) {
                if (lastConfigUpdateTime != cachedConfig.getLastUpdateTime()) {
                    requestEffectDownload();
                } else {
                    notifyReady();
                }
            }
        } else {
            requestEffectDownload();
        }
    }

    /**
     * refresh, loadData and preload all come through here.
     */
    public void reload() {
        startLoad();
    }

    /**
     * Cancels every task in the shared Downloader, not only the two this class enqueues.
     */
    public void cancelDownloads() {
        Downloader.getInstance().cancelAll();
    }

    public void retryPendingDownloads() {
        if (configDownloading) {
            requestConfigDownload();
        }
        if (effectDownloading) {
            requestEffectDownload();
        }
    }

    /**
     * Unlisted packages and types without a case, such as 1, 2 and 3, use the general effect
     * directory. The type-to-directory mapping matches getEffectFilePath.
     */
    public String getDirForEffect(String pkgName) {
        OnlineDataBean bean = getEffectByPkg(pkgName);
        String result = StorageDirs.effectDir;
        if (bean == null) {
            return result;
        }
        switch (bean.getType()) {
            case 7: {
                result = StorageDirs.type7Dir;
                break;
            }
            case 8: {
                result = StorageDirs.type8Dir;
                break;
            }
            case 4: {
                result = StorageDirs.generalDir;
                break;
            }
            case 11: {
                result = StorageDirs.type11Dir;
                break;
            }
        }
        return result;
    }

    /**
     * Rewrites the parsed child in place: a blank hostname is inherited, and the path becomes the
     * parent path joined with the child path. It then builds an EffectBean copy with resolved
     * URLs. An entry counts as supported when SupportVersions accepts its sv value or its nsv flag
     * is set.
     */
    private void classifyBean(OnlineDataBean parentBean, OnlineDataBean childBean) {
        if (parentBean == null || childBean == null) {
            return;
        }
        if (SupportVersions.isSupported(childBean.getSv()) || childBean.getNsv()) {
            onlineDataById.put(childBean.getId(), childBean);
        }
        String parentHostname = parentBean.getHostname();
        String hostname = childBean.getHostname();
        if (hostname.trim().isEmpty()) {
            hostname = parentHostname;
            childBean.setHostname(hostname);
        }
        String childPath = childBean.getPath();
        PathUtils pathUtils = PathUtils.INSTANCE;
        // The empty first segment joins only the two path parts, with no host.
        String fullPath = pathUtils.joinPath("", parentBean.getPath(), childPath);
        childBean.setPath(fullPath);
        EffectBean targetBean = new EffectBean();
        targetBean.setId(childBean.getId());
        targetBean.setType(childBean.getType());
        targetBean.setHostname(childBean.getHostname());
        targetBean.setPath(childBean.getPath());
        targetBean.setName(childBean.getName());
        targetBean.setPkgName(childBean.getPkgName());
        targetBean.setColor(childBean.getColor());
        targetBean.setTitle(childBean.getTitle());
        targetBean.setDetailed(childBean.getDetailed());
        targetBean.setWh(childBean.getWh());
        String fullPath2 = pathUtils.joinPath(childBean.getHostname(), childBean.getPath());
        String downloadUrl = childBean.getDownloadUrl();
        // Absolute download URLs are kept as they are; relative ones become hostname + joined path
        // + file name.
        if (URLUtil.isNetworkUrl(downloadUrl)) {
            targetBean.setDownloadUrl(downloadUrl);
        } else {
            targetBean.setDownloadUrl(pathUtils.joinPath(childBean.getHostname(), fullPath, childBean.getDownloadUrl()));
        }
        targetBean.setNeedBuy(childBean.isNeedBuy());
        // The single image fields are joined whole, while the list variants split the same fields
        // at commas and resolve each item on its own.
        targetBean.setSmallImg(pathUtils.joinPath(childBean.getHostname(), fullPath, childBean.getSmallImg()));
        targetBean.setMediumImg(pathUtils.joinPath(childBean.getHostname(), fullPath, childBean.getMediumImg()));
        targetBean.setBigImg(pathUtils.joinPath(childBean.getHostname(), fullPath, childBean.getBigImg()));
        targetBean.setSv(childBean.getSv());
        targetBean.setNsv(childBean.getNsv());
        targetBean.setSmallImgUrlList(
                buildImageUrlList(childBean.getHostname(), fullPath, childBean.getSmallImg()));
        targetBean.setMidImgUrlList(
                buildImageUrlList(childBean.getHostname(), fullPath, childBean.getMediumImg()));
        targetBean.setBigImgUrlList(
                buildImageUrlList(childBean.getHostname(), fullPath, childBean.getBigImg()));
        // A tutorial URL is set only when the child has one.
        if (!childBean.getTutorialUrl().isEmpty()) {
            targetBean.setTutorialUrl(pathUtils.joinPath(childBean.getHostname(), fullPath, childBean.getTutorialUrl()));
        }
        targetBean.setTutorialDescription(childBean.getTutorialDescription());
        targetBean.setRecommends(childBean.getRecommends());
        targetBean.setFlow(childBean.getFlow());
        // Entries from the downloaded data are marked as not built in and carry no asset or
        // resource icon.
        targetBean.setBuildin(false);
        targetBean.setAssetName("");
        targetBean.setResIconName(0);
        String pkg = targetBean.getPkgName();
        if (!TextUtils.isEmpty(pkg)) {
            String localHint = "modifyChildParms() pkg = " + pkg;
            if (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv()) {
                effectsByPkgName.put(pkg, targetBean);
            }
        }
        switch (targetBean.getType()) {
            case 1:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    // Type-1 packages under the anim plugin prefix are flagged as not zipped;
                    // every other type-1 package is flagged as zipped.
                    if (targetBean.getPkgName().startsWith("com.syneno.plugins.anim.")) {
                        targetBean.setZip(false);
                    } else {
                        targetBean.setZip(true);
                    }

                    animEffects.put(pkg, targetBean);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    targetBean.setZip(true);
                    type2Effects.put(pkg, targetBean);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    type3Effects.put(pkg, targetBean);
                }
                // falls through: type 3 effects are also kept with the type 4 ones
            case 4:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    generalEffects.put(pkg, targetBean);
                }
                break;

            case 7:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    targetBean.setZip(true);
                    type7Effects.put(pkg, targetBean);
                }
                break;

            case 8:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    targetBean.setZip(true);
                    type8Effects.put(pkg, targetBean);
                }
                break;
            // Tutorials need no package name. They are keyed by id, and id "2" is left out for
            // type 9, as id "4" is for type 10.
            case 9:
                if (!targetBean.getId().equals("2") && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    TutorialLocalDataBean dataBean = TutorialLocalDataBean.Companion.transformTutorial(targetBean);
                    type9Tutorials.put(dataBean.getId(), dataBean);
                }
                break;
            case 10:
                if (!targetBean.getId().equals("4") && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    TutorialLocalDataBean dataBean = TutorialLocalDataBean.Companion.transformTutorial(targetBean);
                    type10Tutorials.put(dataBean.getId(), dataBean);
                }
                break;
            case 11:
                if (!TextUtils.isEmpty(pkg) && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    targetBean.setZip(true);
                    type11Effects.put(pkg, targetBean);
                }
                break;
            case 12:
                if (targetBean.getId().equals("5") && (SupportVersions.isSupported(targetBean.getSv()) || targetBean.getNsv())) {
                    type12Effects.put(targetBean.getId(), targetBean);
                }
                break;
        }

    }

    /**
     * Returns null when the field is empty; otherwise absolute items are kept and relative ones
     * are joined onto hostname and path.
     */
    private List<String> buildImageUrlList(String hostname, String fullPath, String img) {
        List<String> imgList = splitCommaList(img);
        List<String> result = null;
        if (imgList != null && imgList.size() > 0) {
            result = new ArrayList<>(imgList.size());
            for (String item : imgList) {
                if (URLUtil.isNetworkUrl(item)) {
                    result.add(item);
                } else {
                    result.add(PathUtils.INSTANCE.joinPath(hostname, fullPath, item));
                }
            }
        }
        return result;
    }

    /**
     * Returns null for null or empty input. Items are not trimmed, and String.split drops trailing
     * empty pieces, so "a.png,b.png" gives two items and "a.png," gives one.
     */
    public List<String> splitCommaList(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        List<String> imgList = new ArrayList<>();
        if (target.contains(",")) {
            imgList.addAll(Arrays.asList(target.split(",")));
        } else {
            imgList.add(target);
        }
        return imgList;
    }

    /**
     * The config is saved under a fixed file name in the download directory; the completion
     * listener copies it to where hasCachedConfig looks.
     */
    private void requestConfigDownload() {
        String configUrl = StoreManager.getInstance().getConfigUrl();
        DownloadTask downloadRequest = new DownloadTask("02dda8b322cc9afc1d17ae05d54dd065", effectDirPath,
                configUrl, configDownloadListener);
        Downloader.getInstance().enqueue(downloadRequest);
    }

    /**
     * Without a cached config that covers version 38, nothing is enqueued, so this path never
     * leads to a ready notification.
     */
    private void requestEffectDownload() {
        ConfigBean match = findMatchingConfig(cachedConfig);
        if (match != null) {
            String matchMsg = "versionCode = " + match.getVersion();
            String effectUrl = match.getUrl();
            String msg = "effect url = " + effectUrl;
            DownloadTask downloadRequest = new DownloadTask("ef387739c40beb0111776acb1b6294aa", effectDirPath,
                    effectUrl, effectDownloadListener);
            Downloader.getInstance().enqueue(downloadRequest);
        }
    }

    /**
     * Decodes a Base64 format template and fills its two %s slots with the fixed segments below.
     */
    public String getConfigUrl() {
        String dataStr = "3c17045b";
        String fileName = "config2";
        String encodedFormat = "aHR0cDovL3d3dy5hbGxpbmFpLmdsb2JhbDoyMzQ1Ni8lcy8lcw==";
        String decoded = Base64Util.decodeBase64(encodedFormat);
        String configUrl = String.format(decoded, dataStr, fileName);
        return configUrl;
    }

    /**
     * The contains check stops one listener from being called twice per notification.
     */
    public void addReadyListener(ReadyListener listener) {
        if (!readyListeners.contains(listener)) {
            readyListeners.add(listener);
        }
    }

    /**
     * Lines are joined without separators, which suits a single JSON or Base64 payload. Returns
     * null when the file is missing or reading fails.
     */
    public OnlineDataBean readOnlineDataFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return parseOnlineData(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return null;
    }

    private void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a file exists at the path that getEffectFilePath derives.
     */
    public boolean isEffectDownloaded(EffectBean bean) {
        if (bean == null) {
            return false;
        }
        String filePath = StoreManager.getInstance().getEffectFilePath(bean.getPkgName());
        return LocalFileUtils.exists(filePath);
    }

    /**
     * The file name is the md5 of the entry's download URL, and the directory depends on the type,
     * for example type 7 gives type7Dir/<hash>. Other types fall back to the general effect
     * directory.
     */
    public String getEffectFilePath(String pkgName) {
        OnlineDataBean bean = getEffectByPkg(pkgName);
        String downloadUrl = bean.getDownloadUrl();
        LocalFileUtils.parseFileName(downloadUrl);
        String hashedName = getInstance().getHashedName(downloadUrl);
        String cachePath = StorageDirs.effectDir + File.separator + hashedName;
        int type = bean.getType();
        switch (type) {
            case 1:
                cachePath = StorageDirs.effectDir + File.separator + hashedName;
                break;
            case 4:
                cachePath = StorageDirs.generalDir + File.separator + hashedName;
                break;
            case 7:
                cachePath = StorageDirs.type7Dir + File.separator + hashedName;
                break;
            case 8:
                cachePath = StorageDirs.type8Dir + File.separator + hashedName;
                break;
            case 11:
                cachePath = StorageDirs.type11Dir + File.separator + hashedName;
                break;
        }
        return cachePath;
    }

    /**
     * An empty path gives "", and any other path is hashed once and then served from valueCache.
     */
    public String getHashedName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String cached = valueCache.get(path);
        if (TextUtils.isEmpty(cached)) {
            cached = CacheKeys.md5(path);
            valueCache.put(path, cached);
        }
        return cached;
    }

    /**
     * The downloader's file is copied into the config directory, which is where hasCachedConfig,
     * hasCachedEffects and notifyReady look.
     */
    private void saveDownloadedFile(DownloadTarget response) throws IOException {
        if (response == null) {
            return;
        }
        String source = response.getDir() + File.separator + response.getFileName();
        LocalFileUtils.copyToDir(source, configDirPath);
    }

    /**
     * Only supported entries with a package name are found here.
     */
    public EffectBean getEffectByPkg(String pkgName) {
        return effectsByPkgName.get(pkgName);
    }

    /**
     * Getters hand out the live maps, which the next parse clears and refills.
     */
    public Map<String, EffectBean> getAnimEffects() {
        return animEffects;
    }

    public Map<String, EffectBean> getGeneralEffects() {
        return generalEffects;
    }

    public Map<String, EffectBean> getType7Effects() {
        return type7Effects;
    }

    public Map<String, EffectBean> getType8Effects() {
        return type8Effects;
    }

    public Map<String, EffectBean> getType11Effects() {
        return type11Effects;
    }

    /**
     * Live views of the tutorial maps, not copies.
     */
    public Collection<TutorialLocalDataBean> getType9Tutorials() {
        return type9Tutorials.values();
    }

    public Collection<TutorialLocalDataBean> getType10Tutorials() {
        return type10Tutorials.values();
    }

    public Map<String, EffectBean> getType12Effects() {
        return type12Effects;
    }

    public void refresh() {
        reload();
    }

    public void loadData() {
        reload();
    }

    public void preload() {
        reload();
    }

    /**
     * pause cancels all downloads while their flags stay set, so resume can enqueue them again.
     */
    public void pause() {
        cancelDownloads();
    }

    public void resume() {
        retryPendingDownloads();
    }

    public void addListener(DataListener listener) {
        addReadyListener(listener);
    }

    public EffectBean findEffect(String pkgName) {
        return getEffectByPkg(pkgName);
    }

    public EffectBean getEffectBean(String pkgName) {
        return getEffectByPkg(pkgName);
    }

    public EffectBean getOnlineBean(String pkgName) {
        return getEffectByPkg(pkgName);
    }

    /**
     * The parsed entry with this package name, else the one with this id.
     */
    public OnlineDataBean getOnlineData(String key) {
        OnlineDataBean bean = getEffectByPkg(key);
        return bean != null ? bean : onlineDataById.get(key);
    }

    public Map<String, EffectBean> getEffectMap() {
        return effectsByPkgName;
    }

    /**
     * Same map as getAnimEffects, holding type 1.
     */
    public Map<String, EffectBean> getSingleEffects() {
        return animEffects;
    }

    public Map<String, EffectBean> getTaggedEffects() {
        return type2Effects;
    }

    /**
     * Type 3 only; getGeneralEffects also holds these together with type 4.
     */
    public Map<String, EffectBean> getLivePhotoEffects() {
        return type3Effects;
    }

    public Map<String, EffectBean> getBackgroundEffects() {
        return type7Effects;
    }

    public Map<String, EffectBean> getNewBackgroundEffects() {
        return type8Effects;
    }

    /**
     * A new list with type 9 tutorials first, then type 10.
     */
    public List<TutorialLocalDataBean> getLocalTutorialList() {
        List<TutorialLocalDataBean> list = new ArrayList<>(type9Tutorials.values());
        list.addAll(type10Tutorials.values());
        return list;
    }

    /**
     * Unlike toDbBean, this passes the package name first, resId fourth and zero seventh.
     */
    public com.syneno.db.bean.FilterSettings createFilterSettings(OnlineDataBean bean, int resId, String element, boolean unzip, int zipState) {
        return com.syneno.db.bean.FilterSettings.create(bean.getPkgName(), bean.getName(), 0, resId, bean.isNeedBuy(), 1, 0, element, true, unzip, zipState);
    }

    public List<String> getImageUrls(String images) {
        return splitCommaList(images);
    }

    public boolean isAvailable(EffectBean bean) {
        return isEffectDownloaded(bean);
    }

    /** The local file name for a url: its hash. */
    public String getFileName(String url) {
        return getHashedName(url);
    }

    /**
     * These name helpers all return the same md5 name as getHashedName.
     */
    public String getFileNameFromUrl(String url) {
        return getHashedName(url);
    }

    public String getLocalName(String url) {
        return getHashedName(url);
    }

    public String getIconFileName(String url) {
        return getHashedName(url);
    }

    public String getZipName(String url) {
        return getHashedName(url);
    }

    public String toMd5FileName(String url) {
        return getHashedName(url);
    }

    /**
     * Where an effect package is stored; a package the config does not list is looked for under
     * its hashed name in the effect directory.
     */
    public String getLocalPath(String pkgName) {
        if (getEffectByPkg(pkgName) == null) {
            return StorageDirs.effectDir + File.separator + getHashedName(pkgName);
        }
        return getEffectFilePath(pkgName);
    }

    /**
     * These path helpers all delegate to getLocalPath.
     */
    public String getFilePath(String pkgName) {
        return getLocalPath(pkgName);
    }

    public String getEffectPath(String pkgName) {
        return getLocalPath(pkgName);
    }

    public String getSavePath(String pkgName) {
        return getLocalPath(pkgName);
    }

    public String getResourcePath(String pkgName) {
        return getLocalPath(pkgName);
    }

    /**
     * These directory helpers all delegate to getDirForEffect.
     */
    public String getEffectDir(String pkgName) {
        return getDirForEffect(pkgName);
    }

    public String getPackageDir(String pkgName) {
        return getDirForEffect(pkgName);
    }

    public String getIconDirectory(String pkgName) {
        return getDirForEffect(pkgName);
    }

    /**
     * Told to rebuild its lists once the store data is loaded.
     */
    public interface DataListener extends ReadyListener {
        void refreshBeans();

        @Override
        default void onLoaded() {
            refreshBeans();
        }
    }

    /**
     * onLoaded runs on whichever thread calls notifyReady, and it runs after each successful load,
     * not just the first.
     */
    public interface ReadyListener {
        void onLoaded();
    }
}
