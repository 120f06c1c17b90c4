/*
 * Trims the number and removes a leading +86, or a leading 86 when the number is exactly 13
 * characters.
 */
package cn.uc.paysdk.common.utils;

/**
 * 手机号码工具
 */
public class PhoneNumberUtil {

	/** 去掉号码的国家码前缀(+86/86)，null返回空串 */
	public static String removePhoneCountryPrefxi(String phoneNumber) {
		if (phoneNumber == null) {
			return "";
		}
		String number = phoneNumber.trim();
		if (number.startsWith("+86")) {
			return number.substring(3);
		}
		// For example, "8612345678901" becomes "12345678901"; a shorter number that starts with 86
		// is returned unchanged.
		if (number.startsWith("86") && number.length() == 13) {
			return number.substring(2);
		}
		return number;
	}
}
