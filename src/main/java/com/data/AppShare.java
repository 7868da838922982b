/*
 * Wraps Android SharedPreferences. The static setters and getters all read and write one default
 * preference file, which is looked up once, when the class is first initialized. getShare and
 * getSp instead open a named private file on each call. Every setter opens an editor, writes one
 * key and commits synchronously before returning.
 */
package com.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.landerex.App;

/**
 * SharedPreferences工具类
 */
public class AppShare {
	
	/**
	 * 默认SharedPreferences对象
	 */
	private static SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(App
					.getInstance());
	
	public static Editor getShare(String name) {
		// This local shadows the static field, so the editor belongs to the named file, not the
		// default one; the caller must commit or apply it, or the edits are lost.
		SharedPreferences mPerferences = App
										.getInstance().getSharedPreferences(name,
														Activity.MODE_PRIVATE);
		return mPerferences.edit();
	}

	public static SharedPreferences getSp(String name) {
		return App.getInstance()
				.getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	public static void setProperty(String key, String value) {
		Editor e = mPerferences.edit();
		e.putString(key, value);
		e.commit();
	}

	public static void setProperty(String key, int value) {
		Editor e = mPerferences.edit();
		e.putInt(key, value);
		e.commit();
	}

	public static void setProperty(String key, long value) {
		Editor e = mPerferences.edit();
		e.putLong(key, value);
		e.commit();
	}

	public static void setProperty(String key, Boolean value) {
		Editor e = mPerferences.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public static void setProperty(String key, float value) {
		Editor e = mPerferences.edit();
		e.putFloat(key, value);
		e.commit();
	}

	// getter
	public static String getStringProperty(String key) {
		// Each getter returns a fixed default when the key is absent (null, -1, false, 0, 0f), so
		// a stored int -1 reads the same as a missing key.
		return mPerferences.getString(key, null);
	}

	public static int getIntProperty(String key) {
		return mPerferences.getInt(key, -1);
	}

	/**
	 * getBoolean yields a primitive that is boxed on return, so the result is never null despite
	 * the Boolean type.
	 */
	public static Boolean getBooleanProperty(String key) {
		return mPerferences.getBoolean(key, false);
	}

	public static long getLongProperty(String key) {
		return mPerferences.getLong(key, 0);
	}

	public static float getFloatProperty(String key) {
		return mPerferences.getFloat(key, 0f);
	}

	public static void clear() {
		// Only the default file is emptied; files reached through getShare or getSp keep their
		// keys.
		Editor e = mPerferences.edit();
		e.clear();
		e.commit();
	}
}
