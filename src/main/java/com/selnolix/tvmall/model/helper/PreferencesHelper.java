/*
 * Static wrapper over private SharedPreferences files. init must run first, because every read and
 * write goes through get(file), which uses the stored context. Calls without a file name use
 * DEFAULT_FILE. Writes use apply, so they are queued for disk and not awaited.
 */
package com.selnolix.tvmall.model.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放记录等简单数据的保存；未保存的值读出为 -1，播放位置不论以 int 或 long 保存都可读出
 */
public class PreferencesHelper {

    private static final String DEFAULT_FILE = "tvmall_preferences";

    private static Context mContext;

    public static void init(Context context) {
        // Stores the application context, not the caller's, so this static field does not keep an
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    private static SharedPreferences get(String file) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return getInt(DEFAULT_FILE, key);
    }

    public static int getInt(String file, String key) {
        // A missing key reads as -1, so a value saved as -1 cannot be told apart from no value.
        return get(file).getInt(key, -1);
    }

    public static long getLong(String key) {
        // Reads the raw map so that a value saved with putInt is widened instead of making getLong
        // throw ClassCastException. For example, an int 42 gives 42L, and a missing or non-number
        // key gives -1.
        Object value = get(DEFAULT_FILE).getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : -1L;
    }

    public static void save(String key, int value) {
        save(DEFAULT_FILE, key, value);
    }

    public static void save(String key, long value) {
        get(DEFAULT_FILE).edit().putLong(key, value).apply();
    }

    public static void save(String file, String key, int value) {
        get(file).edit().putInt(key, value).apply();
    }
}
