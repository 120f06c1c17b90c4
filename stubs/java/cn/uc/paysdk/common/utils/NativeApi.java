package cn.uc.paysdk.common.utils;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * 替身：支付SDK的本地签名库。
 * 签名结果为文本 "随机数`校验和`Base64(数据)"，校验和为随机数与数据的CRC32；
 * 校验时随机数和校验和都一致才返回数据，否则返回null。
 */
public class NativeApi {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] signData(int random, byte[] data, int type) {
		String signed = random + "`" + checksum(random, data) + "`" + Base64.getEncoder().encodeToString(data);
		return signed.getBytes(UTF8);
	}

	public static byte[] validData(int random, byte[] signed, int type) {
		String[] parts = new String(signed, UTF8).trim().split("`");
		if (parts.length != 3 || !parts[0].equals(String.valueOf(random))) {
			return null;
		}
		try {
			byte[] data = Base64.getDecoder().decode(parts[2]);
			return parts[1].equals(checksum(random, data)) ? data : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static byte[] vaildData(int random, byte[] signed) {
		return validData(random, signed, 0);
	}

	private static String checksum(int random, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(String.valueOf(random).getBytes(UTF8));
		crc.update(data);
		return Long.toHexString(crc.getValue());
	}
}
