/*
 * Reads device identifiers through TelephonyManager and turns null values and any exception into
 * an empty string. telephony and nonNull are package-private so that SIMCardInfoUtil can reuse
 * them.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息，无权限读取时返回空串
 */
@SuppressWarnings("deprecation")
public class DeviceInfoUtil {

	/** 手机型号 */
	public static String getPhoneStyle(Context context) {
		return Build.MODEL;
	}

	/** 设备IMEI */
	public static String getIMEICode(Context context) {
		try {
			return nonNull(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/** SIM卡IMSI */
	public static String getIMSICode(Context context) {
		try {
			return nonNull(telephony(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
