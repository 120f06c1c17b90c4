/*
 * Logs every message under the single Android tag "UCPaySDK", with the caller's tag in front of
 * the text. For example, e("A", 5, "x") logs "A:[5]x".
 */
package cn.uc.paysdk.utils;

import android.util.Log;

/**
 * 支付SDK日志
 */
public class SDKLog {
	private static final String TAG = "UCPaySDK";

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + ":" + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(TAG, tag + ":" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ":" + msg);
	}

	public static void e(String tag, int code, String msg) {
		Log.e(TAG, tag + ":[" + code + "]" + msg);
	}
}
