/*
 * Closes a stream while tolerating null and printing and swallowing any IOException, so cleanup in
 * finally blocks cannot throw.
 */
package cn.uc.paysdk.common.security;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class StreamUtil {

	/** 关闭流，忽略null和关闭异常 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
