/*
 * Typed get and put wrappers around one SharedPreferences file for the SDK, plus counters built on
 * them. Every call fetches the preferences again through ConfigKeys.appContext, so it must be set
 * first, and every write opens an editor and commits synchronously before returning.
 */
package cn.uc.gamesdk.sa.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 配置读写工具<br>
 * 基于SharedPreferences的同步读写<br>
 * */
@SuppressLint("InlinedApi")
public class RemoteConfig {
	/**
	 * 配置文件名
	 * */
	private static final String PREFS_NAME = "cn.uc.gamesdk.pref";

	/** 获取SDK的sharedPreferences配置 **/
	public static SharedPreferences getPrefs() {
		int accessMode = 0;
		// Below API 11 mode 0 (private) is used; from 11 on the multi-process flag is requested so
		// other processes see updates.
		if (Build.VERSION.SDK_INT >= 11) {
			accessMode = Context.MODE_MULTI_PROCESS;
		}
		return ConfigKeys.appContext.getSharedPreferences(PREFS_NAME, accessMode);
	}

	/**
	 * 关键字，值存入配置<br>
	 * 
	 * @param prefKey 关键字
	 * 
	 * @param prefVal 值
	 * */
	public static void put(String prefKey, int prefVal) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(prefKey, prefVal);
		editor.commit();
	}

	public static void put(String prefKey, long prefVal) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(prefKey, prefVal);
		editor.commit();
	}

	public static void put(String prefKey, boolean prefVal) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(prefKey, prefVal);
		editor.commit();
	}

	public static void put(String prefKey, String prefVal) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(prefKey, prefVal);
		editor.commit();
	}

	public static int get(String prefKey, int defaultPrefVal) {
		// Reading a key stored under a different type throws ClassCastException from
		// SharedPreferences.
		return getPrefs().getInt(prefKey, defaultPrefVal);
	}
	
	public static long get(String prefKey, long defaultPrefVal) {
		return getPrefs().getLong(prefKey, defaultPrefVal);
	}

	public static boolean get(String prefKey, boolean defaultPrefVal) {
		return getPrefs().getBoolean(prefKey, defaultPrefVal);
	}

	public static String get(String prefKey, String defaultPrefVal) {
		return getPrefs().getString(prefKey, defaultPrefVal);
	}

	/**
	 * 判断prefval存在的情况下进行对prefval进行递增，若不存在则什么都不做
	 * 
	 * @param prefKey
	 *            关键字
	 * */
	public static void incrementIfPresent(String prefKey) {
		// -1 marks a missing key, so a stored -1 also counts as absent and stays unchanged; a
		// stored 5 becomes 6.
		int oldPrefVal = get(prefKey, -1);
		if (oldPrefVal != -1) {
			put(prefKey, oldPrefVal + 1);
		}
	}

	/**
	 * 对关键字prefKey对prefval进行递增，但prefKey不存于配置中时，建立<br>
	 * 新的关键字<br>
	 * @param prefKey
	 *            关键字
	 * */
	public static void increment(String prefKey) {
		// A missing key reads as 0 and is stored as 1.
		int oldPrefVal = get(prefKey, 0);
		put(prefKey, oldPrefVal + 1);
	}
	
	/**
	 * 测试关键字是否存在配置中
	 * */
	public static boolean contains(String prefKey) {
		return getPrefs().contains(prefKey);
	}
	
	public static void remove(String prefKey) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(prefKey);
		editor.commit();
	}
}
