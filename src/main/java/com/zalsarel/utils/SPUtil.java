/*
 * Stores and reads values in the private preferences file share_data, as a boolean or a string
 * depending on the value or default given.
 */
package com.zalsarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, typed by the value (or default) given: booleans, else strings.
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any non-Boolean value is stored as text, so 5 becomes "5" and null becomes "null";
            // apply writes in the background.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A non-Boolean default must be a String or null, and the key must hold a string, not a
        // boolean.
        return sp.getString(key, (String) defaultValue);
    }
}
