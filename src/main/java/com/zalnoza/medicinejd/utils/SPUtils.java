/*
 * Thin wrapper over a private SharedPreferences file named by the caller, opened through
 * AppContextUtil, so AppContextUtil.init must have run first, as MedicineApplication.onCreate
 * does. getInstance builds a new wrapper on each call. Writes go through apply, so they reach disk
 * in the background.
 */
package com.zalnoza.medicinejd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file per name (the platform keeps one instance per name) ("timingedu", "timingedu_user").
 */
public class SPUtils {

    private SharedPreferences mSp;

    private SPUtils(String spName) {
        mSp = AppContextUtil.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String spName) {
        return new SPUtils(spName);
    }

    public void put(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public int getInt(String key) {
        // A missing int key reads as -1, so a stored -1 looks the same as an absent key.
        return mSp.getInt(key, -1);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void clear() {
        mSp.edit().clear().apply();
    }
}
