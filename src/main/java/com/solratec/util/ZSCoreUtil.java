/*
 * Stores string values in a private SharedPreferences file named zsopensdk so they survive
 * restarts. ZSDataCache.initApplication must have run first, because the file is opened through
 * its application.
 */
package com.solratec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solratec.zscommon.ZSDataCache;

/**
 * Values the SDK keeps across starts.
 */
public class ZSCoreUtil {

	private static SharedPreferences prefs() {
		return ZSDataCache.getInstance().getApplication().getSharedPreferences("zsopensdk", Context.MODE_PRIVATE);
	}

	public static String getParam(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void saveParam(String key, String value) {
		// apply writes to disk asynchronously, but getParam sees the new value at once.
		prefs().edit().putString(key, value).apply();
	}
}
