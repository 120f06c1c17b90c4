/*
 * Builds the User-Agent from the system http.agent (empty when unset), the package name, and
 * "ugpsdk/" plus CommonVars.SDK_VERSION, separated by spaces.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;

/**
 * User-Agent
 */
public class UserAgentUtils {

	/** 系统UA加上应用包名和支付SDK版本 */
	public static String getUserAgentWithExtra(Context context) {
		return System.getProperty("http.agent", "") + " " + context.getPackageName()
				+ " ugpsdk/" + CommonVars.SDK_VERSION;
	}
}
