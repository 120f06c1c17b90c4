/*
 * Reads device and SIM identifiers through Android system services and maps an operator code to
 * one of three carrier constants. Most readers return an empty string rather than null when data
 * is missing or a lookup fails. getOperator uses the SIM operator code when getSimState reports a
 * ready card, and otherwise falls back to the first five characters of the subscriber ID from
 * getmccmnc. getOperatorByMnc turns such a code into a carrier tag. getiNode reads a file's inode
 * number by reflection on a platform FileUtils class.
 */
package cn.uc.paysdk.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 手机基本属性信息获取<br>
 * 包括：Android_id, Mac， SIM卡状态，MNC，手机号，手机运营商信息
 * 
 */
public class PhoneInfoUtil {
	/**
	 * Carrier tags returned by getOperatorByMnc, where 0 means the code matched none of its cases.
	 */
	public static final int CHINA_MOBILE = 1;
	public static final int CHINA_UNICOM = 2;
	public static final int CHINA_TELECOM = 3;
	
	public static String getAndroidId(Context context) {
		String anid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (anid == null) {
			anid = "";
		}
		return anid;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getInstallId(Context context) {
		String id = "";
		return id;
	}

	/**
	 * 获取设备的MAC地址
	 */
	public static String getMAC(Context context) {
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 读取移动运营商的MCC和MNC
	 * 
	 * @code MCC 国家代码： 
	 * @code MNC 运营商代码： 
	 *       
	 * @return [mcc, mnc]。
	 *       如果没有正确读取，则为""
	 */
	public static String[] getMccMnc(Context context) {
		String[] mccMnc = new String[] { "", "" }; // {mcc, mnc}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM operator string holds the MCC followed by the MNC. With no telephony service it
		// is empty, and both slots stay empty.
		String imsi = tm != null ? tm.getSimOperator() : "";

		// MCC是移动国家号码，由3位数字组成，每个国家都有自己唯一的MCC，
		// 中国的MCC是460;MNC是移动网号码，由2位数字组成
		// 用于识别移动客户所归属的移动网络，中国移动系统使用00，中国联通系统使用01
		String strMCC = null;
		String strMNC = null;
		// Only 5- or 6-character codes are split: the first three characters become mcc and the
		// rest become mnc. For example, 12345 gives {123, 45}, and a 4-character code gives {"",
		// ""}.
		if (imsi != null && imsi.length() > 4 && imsi.length() < 7) {
			strMCC = imsi.substring(0, 3);
			strMNC = imsi.substring(3, imsi.length());
			mccMnc[0] = strMCC;
			mccMnc[1] = strMNC;
		}

		return mccMnc;
	}

	/**
	 * 获取手机号码（SIM卡绑定的运营商号码） 
	 * @return
	 */
	public static String getMobileNum(Context context) {
		return "";
	}

	/**
	 * 获取当前的运营商
	 * @param context
	 * @return
	 */
	public static String getOperator(Context context) {
		boolean simReady = getSimState(context);
		
		String operator = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM operator code is used only while the card state is READY. Otherwise operator
		// stays empty and the subscriber-ID fallback below runs.
		if (simReady && telephonyManager != null
				&& telephonyManager.getSimOperator() != null) { // sim卡
			operator = telephonyManager.getSimOperator();
		}

		if (TextUtils.isEmpty(operator)) {
			operator = getmccmnc(context);
		}
		return operator;
	}

	/**
	 * 根据手机运营商的MCC和MNC号来判断运营商
	 * 
	 * @param imsicode
	 *            MCC + MNC
	 * @return 1 中国移动(CHINA_MOBILE) <br>
	 *         2 中国联通(CHINA_UNICOM) <br>
	 *         3 中国电信(CHINA_TELECOM)
	 */
	public static int getOperatorByMnc(String imsicode) {
		int mncCode = 0;
		int operatorTag = 0;
		try {
			// A null or non-numeric code throws NumberFormatException here, so mncCode stays 0,
			// matches no case and yields 0.
			mncCode = Integer.parseInt(imsicode);
		} catch (NumberFormatException e) {
		}
		// Codes are compared as whole five-digit numbers. For example, 46001 gives CHINA_UNICOM
		// and any unlisted code gives 0.
		switch (mncCode) {
		case 46000:
		case 46002:
		case 46007:
		case 46008:
		case 46020:
			operatorTag = CHINA_MOBILE;
			break;
		case 46001:
		case 46006:
		case 46009:
			operatorTag = CHINA_UNICOM;
			break;
		case 46003:
		case 46005:
		case 46011:
			operatorTag = CHINA_TELECOM;
		default:
			break;
		}
		
		return operatorTag;
	}

	/**
	 * 获取手机SIM卡状态
	 * @param context
	 * @return
	 */
	public static boolean getSimState(Context context) {
		boolean simReady = false;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = telephonyManager.getSimState();
		// Every state other than SIM_STATE_READY reports false.
		switch (state) {
		case TelephonyManager.SIM_STATE_READY:
			simReady = true;
			break;
		}
		return simReady;
	}

	public static int getiNode(String filepath) {
		int i_Node = -1;
		try {
			// FileUtils and its FileStatus inner class are looked up by name at runtime. If either
			// is absent or any step throws, the exception is swallowed and -1 is returned.
			Class<?> c_FileUtils = Class.forName("android.os.FileUtils");
			Class<?> c_FileStatus = Class
					.forName("android.os.FileUtils$FileStatus");
			Method m_getFileStatus = c_FileUtils.getMethod("getFileStatus",
					String.class, c_FileStatus);
			Object o_fileStatus = c_FileStatus.newInstance();
			Object o_fileUtils = c_FileUtils.newInstance();
			Boolean b_result = (Boolean) m_getFileStatus.invoke(o_fileUtils,
					filepath, o_fileStatus);
			// ino is read only when getFileStatus reports success, so a failed status call also
			// returns -1.
			if (b_result) {
				Field f_ino = c_FileStatus.getField("ino");
				i_Node = f_ino.getInt(o_fileStatus);
			}
		} catch (ClassNotFoundException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (Exception e) {
		}
		return i_Node;
	}

	public static String getmccmnc(Context context) {
		String operator = "";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = manager.getSubscriberId();
			if (!TextUtils.isEmpty(imsi)) {
				// Keeps the first five characters of the subscriber ID. An ID shorter than five
				// characters throws inside the try, and the result stays empty.
				operator = imsi.substring(0, 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return operator;
	}
}
