/*
 * Gives the app's one private SharedPreferences file. putBooleanValue writes a single flag with
 * commit, which writes to disk synchronously.
 */
package com.micro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file.
 */
public class PreferencesHelper {
    private static final String NAME = "rxdrone_prefs";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
