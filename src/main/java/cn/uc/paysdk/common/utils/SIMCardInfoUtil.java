/*
 * Reads the SIM serial number through DeviceInfoUtil's shared TelephonyManager helpers, turning
 * null and any exception into an empty string.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

/**
 * SIM卡信息
 */
public class SIMCardInfoUtil {

	/** SIM卡序列号(ICCID)，无权限读取时返回空串 */
	@SuppressWarnings("deprecation")
	public static String getSN(Context context) {
		try {
			return DeviceInfoUtil.nonNull(DeviceInfoUtil.telephony(context).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}
}
