/*
 * Checks a module's odex file by comparing its MD5 with the value stored under the module name in
 * private SharedPreferences.
 */
package cn.uc.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.FileUtil;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 模块安全校验
 */
public class SDKSecurityUtil {
	private static final String PREF_NAME = "cn.uc.paysdk.odex";

	/**
	 * 校验模块的odex文件：与记录的md5比较；rebuild为true时（刚释放过模块）记录当前md5
	 * @return odex有效返回true
	 */
	public static boolean ODexValidate(String path, String module, boolean rebuild) {
		String md5 = fileMd5(path);
		if (md5 == null) {
			return false;
		}
		SharedPreferences prefs = CommonVars.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// After a rebuild the current hash is stored and accepted. Otherwise a module with no
		// stored hash is compared with null and fails.
		if (rebuild) {
			prefs.edit().putString(module, md5).commit();
			return true;
		}
		return md5.equals(prefs.getString(module, null));
	}

	private static String fileMd5(String path) {
		try {
			byte[] data = FileUtil.InputStreamTOByte(new FileInputStream(path));
			// Signum 1 makes BigInteger read the digest as unsigned, and %032x pads the result to
			// 32 hex digits so leading zero bytes are kept.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			SDKLog.e("ODexValidate", "odex读取失败:" + e.getMessage());
			return null;
		}
	}
}
