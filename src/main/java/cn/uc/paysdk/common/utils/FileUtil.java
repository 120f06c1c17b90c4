/*
 * Provides stream helpers: one reads an InputStream fully into a byte array and always closes it,
 * the other consumes an HttpClient entity and prints any IOException.
 */
package cn.uc.paysdk.common.utils;

import cn.uc.paysdk.common.security.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 流和文件工具
 */
public class FileUtil {

	/** 读完输入流并关闭 */
	public static byte[] InputStreamTOByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			// The loop stops once read returns 0 or -1. The stream is closed even if reading
			// throws, and the exception still propagates to the caller.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			StreamUtil.close(in);
		}
		return out.toByteArray();
	}

	public static void closeHttpEntity(HttpEntity entity) {
		try {
			EntityUtils.consume(entity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
