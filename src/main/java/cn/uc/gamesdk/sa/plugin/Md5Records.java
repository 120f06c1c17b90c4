/*
 * Reads a module md5 record file into a map from file name to md5. Each line is trimmed and split
 * on commas. Lines with fewer than two parts, such as a trailing empty line, are skipped.
 */
package cn.uc.gamesdk.sa.plugin;

import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件md5记录文件（每行 "文件名,md5"）的读取
 */
public class Md5Records {

	/**
	 * 读取记录文件
	 * 
	 * @param file 记录文件
	 * @return 文件名 -> md5，文件不存在时为空
	 */
	public static Map<String, String> read(File file) {
		Map<String, String> records = new HashMap<String, String>();
		if (!file.exists()) {
			return records;
		}
		try {
			for (String line : FileUtil.readFileAsString(file).split("\n")) {
				String[] parts = line.trim().split(",");
				if (parts.length >= 2) {
					// A repeated file name keeps the md5 from its last line. Parts after the
					// second are ignored, so "a.apk,abc,x" maps a.apk to abc.
					records.put(parts[0], parts[1]);
				}
			}
		} catch (IOException e) {
			// The whole file is read before any entry is stored, so a read failure is only logged
			// and the caller gets an empty map, just as for a missing file.
			Checks.logException(e);
		}
		return records;
	}
}
