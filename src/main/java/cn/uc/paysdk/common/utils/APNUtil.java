/*
 * Provides network helpers built on the active NetworkInfo from ConnectivityManager and on the
 * default host and port from android.net.Proxy. needSetProxy combines the two checks.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * 接入点工具
 */
@SuppressWarnings("deprecation")
public class APNUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 获取当前接入点名称：wifi，或移动网络的APN名(小写)；无网络时返回空串
	 */
	public static String getApnName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase();
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is active but not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/** wap接入点需要设置代理 */
	public static boolean needSetProxy(Context context) {
		// For example, APN "cmwap" with a default proxy host gives true, while "cmnet" or "wifi"
		// gives false.
		return getApnName(context).endsWith("wap") && getApnProxyIP(context) != null;
	}

	/** 接入点的代理地址，无代理时为null */
	public static String getApnProxyIP(Context context) {
		return Proxy.getDefaultHost();
	}

	/** 接入点的代理端口 */
	public static int getApnPortInt(Context context) {
		return Proxy.getDefaultPort();
	}
}
