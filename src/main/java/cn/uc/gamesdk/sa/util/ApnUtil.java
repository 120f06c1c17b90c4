/*
 * Names the active network: "wifi" for Wi-Fi, otherwise the mobile network's extra info in lower
 * case. Every failure path, including a thrown exception that is logged through Checks, ends in an
 * empty string.
 */
package cn.uc.gamesdk.sa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接入点工具
 * */
public class ApnUtil {

	/**
	 * 获取当前接入点名称：wifi，或移动网络的APN名(小写)；无网络或无上下文时返回空串
	 * */
	@SuppressWarnings("deprecation")
	public static String getApnName(Context context) {
		if (context == null) {
			return "";
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null ConnectivityManager is handled the same way as having no active network.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null) {
				return "";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			String apn = info.getExtraInfo();
			return apn == null ? "" : apn.toLowerCase();
		} catch (Exception e) {
			Checks.logException(e);
			return "";
		}
	}
}
