/*
 * Wraps one named, app-private SharedPreferences file; a missing key reads as null for strings and
 * false for booleans.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以文件名区分的SharedPreferences读写
 */
public class SharePreferenceUtils {

	private SharedPreferences sharedPreferences;

	public SharePreferenceUtils(Context context, String fileName) {
		sharedPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

	public void saveSharedPreferences(String key, String value) {
		// commit writes to disk before returning, so it blocks the calling thread; each save opens
		// a new editor for a single key.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void saveSharedPreferences(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public String loadStringSharedPreference(String key) {
		return sharedPreferences.getString(key, null);
	}

	public boolean loadBooleanSharedPreference(String key) {
		return sharedPreferences.getBoolean(key, false);
	}
}
