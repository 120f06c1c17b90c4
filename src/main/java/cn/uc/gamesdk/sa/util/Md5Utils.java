/*
 * Computes a file's MD5 digest by streaming the file through MessageDigest in 4 KB chunks. The 16
 * digest bytes are then written as 32 lowercase hex characters.
 */
package cn.uc.gamesdk.sa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件md5计算工具
 * */
public class Md5Utils {

	/**
	 * 计算文件的md5值
	 * 
	 * @param file 文件
	 * @return 小写十六进制的md5值，文件不存在或读取失败时返回null
	 * */
	public static String computeMd5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns the signed byte into 0..255, and %02x pads to two
				// digits, so byte 0x0a becomes "0a" and byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including an unavailable MD5 algorithm, is logged and gives null, the
			// same as a missing file.
			Checks.logException(e);
			return null;
		} finally {
			FileUtil.closeQuietly(in);
		}
	}
}
