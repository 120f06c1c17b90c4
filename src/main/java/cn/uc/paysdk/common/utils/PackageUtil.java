/*
 * Looks up the app's own versionCode; any exception during the lookup yields 0.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

/**
 * 应用包信息
 */
public class PackageUtil {

	/** 应用的versionCode，读取失败返回0 */
	@SuppressWarnings("deprecation")
	public static int getPackageVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
