/*
 * Wraps the app's private SharedPreferences file, named after the package. The file is opened
 * lazily on first use from the context given to SetContext. SetContext must therefore be called
 * before any other method, or opening fails on a null context. Setters use apply, which updates
 * the in-memory values at once and writes to disk in the background.
 */
package com.telsalio.yoldas.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static SharedPreferences _sharedPreferences = null;

    private static Context _context = null;

    public static void SetContext(Context context) {
        _context = context;
    }

    /**
     * Relies on _context having been set; this is the only place it is read.
     */
    private static void initializePreferenceManager() {

        _sharedPreferences = _context.getSharedPreferences(AppConstants.APP_PACKAGE, Context
                .MODE_PRIVATE);
    }

    public static void SetValue(String valueKey, String value) {

        if (_sharedPreferences == null) {
            initializePreferenceManager();
        }

        _sharedPreferences.edit().putString(valueKey, value).apply();
    }

    public static void SetValue(String valueKey, int value) {
        if (_sharedPreferences == null) {
            initializePreferenceManager();
        }

        _sharedPreferences.edit().putInt(valueKey, value).apply();
    }

    public static void SetLongValue(String valueKey, long value){
        if (_sharedPreferences == null) {
            initializePreferenceManager();
        }

        _sharedPreferences.edit().putLong(valueKey, value).apply();
    }

    public static void SetValue(String valueKey, boolean value) {
        if (_sharedPreferences == null) {
            initializePreferenceManager();
        }

        _sharedPreferences.edit().putBoolean(valueKey, value).apply();
    }

    public static void SetValue(String valueKey, double value) {
        if (_sharedPreferences == null) {
            initializePreferenceManager();
        }

        // SharedPreferences has no double type, so the raw IEEE bit pattern is stored as a long.
        // Read it back with Double.longBitsToDouble(GetPreferences().getLong(key, ...)).
        _sharedPreferences.edit().putLong(valueKey, Double.doubleToLongBits(value)).apply();
    }

    /**
     * Reads go through the returned object. DataHelper, for example, calls getLong on it.
     */
    public static SharedPreferences GetPreferences() {

        if (_sharedPreferences == null) {
            initializePreferenceManager();
        }

        return _sharedPreferences;
    }
}
