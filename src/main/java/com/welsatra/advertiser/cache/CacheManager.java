package com.welsatra.advertiser.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 缓存管理
 */
public class CacheManager {

    /**
     * Upper bound on entries per preferences file before the oldest-sorting key is evicted.
     */
    public static final int CACHE_MAX_SIZE = 50;

    /**
     * 缓存请求
     */
    public static void cacheRequest(RequestCacheData requestCacheData, Context context, String name)
            throws IOException {
        // Size counts every key in the file, including "attemptCount" if present.
        int size = getCachedRequests(context, name).size();
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (size >= CacheManager.CACHE_MAX_SIZE) {
            // TreeMap orders keys by string, so the key removed is the lexicographically smallest
            // one, not necessarily the oldest.
            TreeMap<String, ?> treeMap = new TreeMap<String, Object>(settings.getAll());
            editor.remove(treeMap.firstKey()).apply();
        }

        editor.putString(requestCacheData.getCacheKey(), requestCacheData.toString()).apply();
    }

    public static void cacheRequest(String cacheData, Context context, String name)
            throws IOException {
        int size = getCachedRequests(context, name).size();
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        if (size >= CACHE_MAX_SIZE) {
            TreeMap<String, ?> treeMap = new TreeMap<String, Object>(settings.getAll());
            editor.remove(treeMap.firstKey()).apply();
        }

        // "key|value" stores value under key, and only the first two parts are used. Without "|",
        // the data is stored as both key and value.
        String[] result = cacheData.split("[|]");
        if (result.length > 1) {
            editor.putString(result[0], result[1]).apply();
        } else {
            editor.putString(cacheData, cacheData).apply();
        }
    }

    public static void deleteRequest(String key, Context context, String name)
    {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key).apply();
        // Also drops the companion "<key>_time" entry written by InstallReceiver.
        editor.remove(key+"_time").apply();
    }

    /**
     * 获取缓存中的所有请求
     */
    public static Map<String, String> getCachedRequests(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns every entry in the named file. The values are assumed to be strings.
        return (Map<String, String>) settings.getAll();
    }

    /**
     * 获取缓存的统计次数值
     */
    public static int getReattemptCount(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The counter lives in the same file as the cached requests, so it also appears in
        // getCachedRequests.
        return settings.getInt("attemptCount", 0);
    }

    /**
     * 递增缓存的重试次数
     */
    public static void setReattemptCount(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int attemptCount = settings.getInt("attemptCount", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("attemptCount", attemptCount + 1).apply();
    }
}
