package com.eltarex.youle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltarex.youle.base.BaseApplication;

/**
 * SharedPreferences access for the user data (the file is always "spInfo").
 */
public class UserUtil {

    private static final String SP_FILE = "spInfo";

    private UserUtil() {
    }

    private static SharedPreferences prefs(String file) {
        return BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under key; any other value as its text.
     */
    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The String under key, or "" when absent.
     */
    public static String getString(String file, String key) {
        return prefs(file).getString(key, "");
    }

    public static int getInt(String file, String key, int defaultValue) {
        return prefs(file).getInt(key, defaultValue);
    }

    public static void remove(String file, String key) {
        prefs(file).edit().remove(key).apply();
    }

    /**
     * Clears the user data in "spInfo" on logout. The device id ("imei") is kept, as it is made
     * only once.
     */
    public static void clear() {
        String imei = getString(SP_FILE, "imei");
        SharedPreferences.Editor editor = prefs(SP_FILE).edit().clear();
        if (!imei.isEmpty()) {
            editor.putString("imei", imei);
        }
        editor.apply();
    }

    /**
     * The logged-in or activated user id ("userID"), "" when none; never null.
     */
    public static String getUserId() {
        return getString(SP_FILE, "userID");
    }

    /**
     * The channel sent with a login.
     */
    public static String getChannel() {
        return "android";
    }
}
