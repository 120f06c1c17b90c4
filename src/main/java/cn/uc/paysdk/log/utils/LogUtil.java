/*
 * Manages local log files stored as length-prefixed UTF-8 records. writeLog appends one record, a
 * 4-byte length followed by the bytes, and readLog and getLogCount walk the same layout.
 * uploadLogFile reads a whole file and formats its records with a formatter picked from the
 * file-name prefix. It posts them with the same host-or-IP fallback as the network appender and
 * deletes the file on success when asked. File names carry a type prefix and a daily date;
 * uploading names widen that date to a timestamp plus a sequence, and getDateFromFileName reads
 * either form back.
 */
package cn.uc.paysdk.log.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.common.utils.DateUtil;
import cn.uc.paysdk.common.utils.LogUploadUtil;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.impl.ANRLogFormatter;
import cn.uc.paysdk.log.impl.ActionLogFormatter;
import cn.uc.paysdk.log.impl.FatalLogFormatter;
import cn.uc.paysdk.log.impl.SystemLogFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日志工具实现
 *
 * 本类封装了日志的以下通用操作：写本地日志(writeLog)、读本地日志(readLog)、上传日志(uploadLogFile)。
 * 同时定义了日志相关的通用常量、变量。
 * 本类方法依赖于内部日志组件模块的其他类，同时被其他类依赖，属于上下文相关模块
 * 注意：LogUtil在整个日志体系中处于非常核心的位置，使用时需注意方法、常量、变量与日志处理流程中相互对应的关系
 */
public class LogUtil {


	/**
	 * Fourteen-character timestamp used in uploading names; its length is what tells them apart
	 * from eight-digit daily names in getDateFromFileName.
	 */
	final static String FORMATTER = "yyyyMMddHHmmss";
	final static String YMD_FORMATTER = "yyyyMMdd";
	
	final static int FORMATTER_LEN = FORMATTER.length();
	final static int YMD_FORMATTER_LEN = YMD_FORMATTER.length();

	/**
	 * Although named as suffixes, these strings start each file name, and getLogFormatter matches
	 * them with startsWith.
	 */
	public static final String SYS_FILE_NAME_SUFFIX = "sys";
	public static final String ACTION_FILE_NAME_SUFFIX = "stat";
	public static final String MARK_FILE_NAME_SUFFIX = "mark";
	public static final String FATAL_FILE_NAME_SUFFIX = "fatal";
	public static final String ANR_FILE_NAME_SUFFIX = "anr";
	public static final String UPLOAD_FILE_NAME_SUFFIX = "_upload";

	/**
	 * Held only in memory, so the sequence starts again from zero in each process.
	 */
	private static int next = 0;
	static final int CYCLE = 1 << 30;
	private static final String TAG = "LogUtil";

	public static String formatDate(Date date) {
		return DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 时间格式化
	 *
	 * @param date
	 * @return 返回日期字符串
	 */
	public static String formatDate(Date date, String pattern) {
		return DateUtil.format(date, pattern);
	}
	
	/**
	 * 根据日志文件的类型， 生成日志文件名
	 *
	 * @param type: 日志文件的类型
	 * @return 日志文件名称的字符串
	 */
	public static String generateLogFileName(int type) {
		// An unknown type leaves the prefix empty, so the name begins with an underscore.
		String prefix = "";

		switch (type) {
			// sys
			case 1:
				prefix = SYS_FILE_NAME_SUFFIX;
				break;
			// stat
			case 2:
				prefix = ACTION_FILE_NAME_SUFFIX;
				break;
			// mark
			case 3:
				prefix = MARK_FILE_NAME_SUFFIX;
				break;
			// fatal
			case 4:
				prefix = FATAL_FILE_NAME_SUFFIX;
				break;
			// anr
			case 5:
				prefix = ANR_FILE_NAME_SUFFIX;
				break;
		}

		// For type 2 this gives stat_, eight date digits, then _log.
		return prefix + "_" + formatDate(new Date(), YMD_FORMATTER) + "_log";
	}
	
	/**
	 * 从原日志文件的名称生成一个新的用于上传的日志文件名称
	 *
	 * @param logFileName: 原日志文件名称
	 * @return 用于上传的日志文件名称的字符串
	 */
	public static String generateUploadingLogFileName(String logFileName) {
		// Each run of eight digits becomes the fourteen-digit current time, so stat_ plus 8 digits
		// plus _log turns into stat_ plus 14 digits plus _log_upload plus the sequence. Names made
		// in the same second still differ.
		return logFileName.replaceAll("[0-9]{8}", formatDate(
				new Date(), FORMATTER))
				+ UPLOAD_FILE_NAME_SUFFIX + nextSequence();
	}



	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromFileName(String filename) {
		Date date = null;

		if (!TextUtils.isEmpty(filename)) {
			// Field 1 after splitting on underscores holds the date in both naming forms; a name
			// with no underscore gives null.
			String[] temp = filename.split("_");
			if (temp == null || temp.length < 2) {
				return null;
			}

			String dateStr = temp[1];
			int len = -1;
			String formatter = null;
			// Only lengths 14 and 8 are recognised; any other length leaves len at -1, and null is
			// returned.
			if (dateStr.length() == FORMATTER_LEN) {
				len = FORMATTER_LEN;
				formatter = FORMATTER;
			} else if (dateStr.length() == YMD_FORMATTER_LEN) {
				len = YMD_FORMATTER_LEN;
				formatter = YMD_FORMATTER;
			}

			if (len > 0 && !TextUtils.isEmpty(formatter)) {
				dateStr = dateStr.substring(0, len);
				try {
					date = DateUtil.parse(dateStr,formatter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return date;
	}

	/**
	 * Counts records by reading each length and skipping that many bytes without decoding them;
	 * any error returns the count reached so far.
	 */
	public static int getLogCount(InputStream stream) {
		int count = 0;
		DataInputStream ds = null;
		try {
			ds = new DataInputStream(stream);
			// available() decides when to stop, so a record whose length was read but whose body
			// is cut short is still counted.
			while (ds.available() > 0) {
				int size = ds.readInt();
				ds.skipBytes(size);
				count++;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(ds);
		}
		return count;
	}
	
	/**
	 * 获取每个日志文件中的日志数量
	 *
	 * @param filepath: 日志文件路径
	 * @return 日志数量
	 */
	public static int getLogCount(String filepath) {
		int count = 0;
		try {
			count = getLogCount(new FileInputStream(filepath));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Picks a formatter from the prefix of the last path segment; mark files and unrecognised
	 * names get null.
	 */
	private static LogFormatter getLogFormatter(String filepath) {
		LogFormatter formatter = null;
		String temp[] = filepath.split(File.separator);
		String filename = null;
		if (temp != null && temp.length > 0) {
			filename = temp[temp.length - 1];

			if (filename.startsWith(SYS_FILE_NAME_SUFFIX))//sys
				formatter = new SystemLogFormatter();
			else if (filename.startsWith(ACTION_FILE_NAME_SUFFIX))//stat
				formatter = new ActionLogFormatter();
			else if (filename.startsWith(FATAL_FILE_NAME_SUFFIX))//fatal
				formatter = new FatalLogFormatter();
			else if (filename.startsWith(ANR_FILE_NAME_SUFFIX))//anr
				formatter = new ANRLogFormatter();

		}
		return formatter;
	}

	private static String handleNewLogFormat(String filepath, JSONArray jsonArray) throws JSONException {
		LogFormatter formatter = getLogFormatter(filepath);

		String result =  formatter.format(LogContext.getInstance(),jsonArray);
		return result;
	}

	/**
	 * Returns 1, 2, … up to 1073741824 (CYCLE, 2^30), then 0, then 1 again.
	 */
	private static int nextSequence() {
		++next;
		if (next > CYCLE) {
			next = 0;
		}
		return next;
	}
	
	/**
	 * 从输入流中读取日志数据
	 *
	 * @param stream: 输入流
	 * @return 日志数据JSONArray形式
	 */
	public static JSONArray readLog(InputStream stream) {
		JSONArray array = new JSONArray();
		DataInputStream ds = null;
		try {
			ds = new DataInputStream(stream);
			while (ds.available() > 0) {
				// Each record is a big-endian int length followed by that many UTF-8 bytes, as
				// writeLog writes them.
				int len = ds.readInt();
				byte[] data = new byte[len];
				int temp = ds.read(data);
				// A short read only logs a warning; the buffer, zero-filled past the bytes read,
				// is still decoded and kept.
				if (temp != len) {
					Log.w(TAG, "read log error");
				}

				String log = new String(data, "UTF-8");
				array.put(array.length(), log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(ds);
		}

		return array;
	}
	

	/**
	 * 上传日志文件，返回是否上传成功
	 *
	 * @param filepath: 日志文件的路径
	 * @return true: 成功
	 *         false: 失败
	 */
	public static boolean uploadLogFile(String filepath, boolean autodelete) {
		boolean res = false;
		File logFile = new File(filepath);

		// A missing file returns true, since nothing is left to send.
		if (!logFile.exists()) {
			return true;
		}
		FileInputStream tis = null;
		try {
			tis = new FileInputStream(logFile);
			// Reading and formatting happen before any network call; a JSONException from
			// formatting is caught below, and the file is then deleted.
			String result = handleNewLogFormat(filepath, readLog(tis));

			if (!TextUtils.isEmpty(result)) {
				// 本次上传的结果，不沿用上一次的
				LogContext.sIsUploadSuccess = false;
				String firstVisitHost = UCDNSHelper.getHostName("http://log.pay.example:8080/psdk/logv3.htm");
				String remoteUrl = UCDNSHelper.replaceHostURLToIpURL("http://log.pay.example:8080/psdk/logv3.htm");
				// With no IP URL, the host-name URL is posted first. Only a protocol or I/O
				// failure there fetches an IP from UCDNS, which the block below then tries once.
				if (TextUtils.isEmpty(remoteUrl)) {
					try {
						LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch("http://log.pay.example:8080/psdk/logv3.htm", result);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						remoteUrl = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName("http://log.pay.example:8080/psdk/logv3.htm"));
					} catch (IOException e) {
						e.printStackTrace();
						remoteUrl = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName("http://log.pay.example:8080/psdk/logv3.htm"));
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// 有可用的IP地址时，通过IP地址上传
				if (!TextUtils.isEmpty(remoteUrl)) {
					if (UCDNSHelper.isIP(remoteUrl)) {
						remoteUrl = UCDNSHelper.replaceHostURLToIpURL("http://log.pay.example:8080/psdk/logv3.htm",remoteUrl);
					}
					if (!TextUtils.isEmpty(remoteUrl)) {
						try {
							// If the host-name post ended without an exception, remoteUrl is still
							// empty, so this second post is skipped.
							LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(remoteUrl, result);
						} catch (ClientProtocolException e) {
							// Reports the failing IP as unusable for the original host.
							UCDNSHelper.setUnusedIPFromCacheByHostName(firstVisitHost,UCDNSHelper.getHostName(remoteUrl));
							e.printStackTrace();
						} catch (IOException e) {
							UCDNSHelper.setUnusedIPFromCacheByHostName(firstVisitHost,UCDNSHelper.getHostName(remoteUrl));
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Deletion needs both a successful post and autodelete; otherwise the file stays
				// on disk.
				if (LogContext.sIsUploadSuccess && autodelete) {
					logFile.delete();
				}
			}
			// An empty formatted result counts as success without any post, and the file is not
			// deleted in that case.
			res = TextUtils.isEmpty(result) || LogContext.sIsUploadSuccess;
		} catch (JSONException e) {
			// Records that cannot be formatted are dropped along with the file, and false is
			// returned.
			logFile.delete();
			res = false;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "upload failed:" + e.toString());
			res = false;
		} finally {
			StreamUtil.close(tis);
		}
		return res;
	}

	/**
	 * 将日志字符串写入到输出流中
	 *
	 * @param stream: 输出流
	 * @param log:    日志字符串
	 * @return true: 成功
	 *         false：失败
	 */
	public static boolean writeLog(OutputStream stream, String log) {
		boolean result = false;

		DataOutputStream ds = null;
		try {
			ds = new DataOutputStream(stream);
			// The prefix is a byte count, not a character count: two Chinese characters encode to
			// six UTF-8 bytes, so 6 is written.
			ds.writeInt(log.getBytes("UTF-8").length);
			ds.write(log.getBytes("UTF-8"));
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(ds);
		}

		return result;
	}
	
	/**
	 * 将日志字符串写入到对应的日志文件中
	 *
	 * @param filepath: 日志文件的路径
	 * @param log:		日志字符串
	 * @return true: 成功
	 *         false: 失败
	 */
	public static boolean writeLog(String filepath, String log) {
		boolean result = false;
		boolean canWrite = true;

		try {
			File file = new File(filepath);
			// Directories are only checked when the file is missing; a parent that is null or
			// cannot be created stops the write, and false is returned.
			if (!file.exists()) {
				File parentFile = file.getParentFile();
				if (parentFile == null) {
					Log.e(TAG, "getParentFile result in null, path:" + filepath);
					canWrite = false;
				} else if (!parentFile.exists() && !parentFile.mkdirs()) {
					Log.e(TAG, "mkdir|createNewFile for writeLog to path:" + filepath + " failed!");
					canWrite = false;
				}
			}
			if (canWrite) {
				// Append mode adds the new record after the existing ones, so one file collects
				// many records.
				result = writeLog(new FileOutputStream(filepath, true), log);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}
}
