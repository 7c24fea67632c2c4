/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or putter from the
 * runtime class of the value passed in.
 */
package com.selnolix.tvmall.data.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnolix.tvmall.model.helper.PreferencesHelper;

/**
 * SharedPreferences by file name (null for the default file), on the application context that
 * GlobalData hands to PreferencesHelper.
 */
public class SPHelper {

    private static final String DEFAULT_FILE = "tvmall_sp";

    private static SharedPreferences sp(String spName) {
        // A null name selects the tvmall_sp file; every file is private to this app.
        return PreferencesHelper.getContext().getSharedPreferences(spName == null ? DEFAULT_FILE : spName,
                Context.MODE_PRIVATE);
    }

    public static boolean contains(String spName, String key) {
        return sp(spName).contains(key);
    }

    public static Object get(String spName, String key, Object defaultValue) {
        SharedPreferences sp = sp(spName);
        // The default's class picks the getter, so get(null, "count", 0) reads an int; a stored
        // value of another type makes the getter throw ClassCastException, so the default must
        // match what was put.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(String spName, String key, Object value) {
        SharedPreferences.Editor editor = sp(spName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as text, so a Float reads back only as a String and null is
            // stored as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background without reporting
        // errors.
        editor.apply();
    }
}
