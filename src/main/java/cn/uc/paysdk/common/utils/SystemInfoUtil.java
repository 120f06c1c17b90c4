/*
 * Returns the OS release string and the API level from Build, with the API level turned into text,
 * so 30 becomes "30".
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * 系统信息
 */
public class SystemInfoUtil {

	/** 系统版本，如 "15" */
	public static String getSysVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** 系统API级别 */
	public static String getSDKVersion(Context context) {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
