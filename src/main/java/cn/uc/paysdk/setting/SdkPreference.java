/*
 * Keeps the released resource project tag in private SharedPreferences, which are opened from
 * CommonVars.context on every call, so that context must be set first. commit writes
 * synchronously.
 */
package cn.uc.paysdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.common.CommonVars;

/**
 * 支付SDK的本地配置
 */
public class SdkPreference {
	private static final String PREF_NAME = "cn.uc.paysdk.pref";
	private static final String KEY_REX_PROJ = "rex_proj";

	private static SharedPreferences getPrefs() {
		return CommonVars.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 已释放的资源工程标识，空串表示未释放 */
	public static String getRexProj() {
		return getPrefs().getString(KEY_REX_PROJ, "");
	}

	public static void setRexProj(String rexProj) {
		getPrefs().edit().putString(KEY_REX_PROJ, rexProj).commit();
	}
}
