/*
 * Builds the app-wide services for the sticker feature: a random source, a single-thread executor,
 * an on-disk HTTP cache, an OkHttp client that uses that cache, a Picasso instance fed by the
 * injected downloader, and a search engine. createCacheDir's folder feeds createCache, whose Cache
 * feeds createOkHttpClient, so those three must be called in that order.
 */
package com.dorberel.kit.sdk.bitmoji;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorberel.kit.sdk.bitmoji.networking.BitmojiDownloader;
import com.dorberel.kit.sdk.bitmoji.search.FallbackSearchEngine;
import com.dorberel.kit.sdk.bitmoji.search.NoOpSearchEngine;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngineProvider;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class BitmojiAppModule {

  /**
   * Falls back to 25 MiB (1024 * 1024 * 25 = 26,214,400 bytes) when there is no meta-data bundle,
   * no usable entry under the key, or the package lookup throws.
   */
  private static long getCacheSize(Context context) {
    long cacheSize = 1024 * 1024 * 25;
    try {
      String packageName = context.getPackageName();
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if (applicationInfo.metaData == null) {
        return cacheSize;
      }
      // Bundle.getLong returns the passed default when the key is absent or not a long, so
      // cacheSize keeps its 25 MiB value in those cases.
      cacheSize = applicationInfo.metaData.getLong(
          "com.dorberel.connect.sdk.bitmoji.cacheSize", cacheSize);

    } catch (PackageManager.NameNotFoundException exception) {
      // Ignore
    }
    return cacheSize;
  }

  Random createRandom() {
    return new Random();
  }

  /**
   * One worker thread, so submitted tasks run one at a time in submission order.
   */
  ExecutorService createExecutorService() {
    return Executors.newSingleThreadExecutor();
  }

  File createCacheDir(Context context) {
    File baseDir = context.getFilesDir();
    // Sits under the app's internal files directory rather than its cache directory; mkdirs runs
    // only when the folder is missing.
    File cacheDir = new File(baseDir, "bitmoji-cache");
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    return cacheDir;
  }

  Cache createCache(Context context, File cacheDir) {
    return new Cache(cacheDir, getCacheSize(context));
  }

  Picasso createPicasso(Context context, BitmojiDownloader downloader) {
    Context applicationContext = context.getApplicationContext();
    // Uses the application context so the instance does not keep an activity alive when an
    // activity is passed in.
    return new Picasso.Builder(applicationContext).downloader(downloader).build();
  }

  /**
   * Returns the bare NoOpSearchEngine when the optional class cannot be loaded or instantiated;
   * otherwise the loaded engine is wrapped in a FallbackSearchEngine alongside the no-op one.
   */
  SearchEngine createSearchEngine(Context context) {
    NoOpSearchEngine fallbackSearch = new NoOpSearchEngine();
    ClassLoader classLoader = SearchEngineProvider.class.getClassLoader();
    // The learned search engine is optional and only used when its class is on the classpath.
    try {
      SearchEngineProvider searchEngineProvider =
              (SearchEngineProvider) classLoader
                      .loadClass("com.dorberel.kit.sdk.BitmojiLearnedSearch").newInstance();
      SearchEngine searchEngine = searchEngineProvider.getSearchEngine(context);
      return new FallbackSearchEngine(fallbackSearch, searchEngine);
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignored) {
      return fallbackSearch;
    }
  }

  /**
   * Connects time out after 15 seconds and reads and writes after 20; responses go through the
   * Cache from createCache.
   */
  OkHttpClient createOkHttpClient(Cache cache) {
    return new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .cache(cache).build();
  }

}
