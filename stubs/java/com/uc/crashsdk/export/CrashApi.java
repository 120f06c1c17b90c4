package com.uc.crashsdk.export;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 替身：UC崩溃SDK（crashsdk）的接口，只含CrashReporter调用的成员。
 * 保存头信息和前后台状态，把自定义日志写到应用files目录下的崩溃日志目录，
 * 并统计生成的日志数；不捕获崩溃、不加载native库、不上传（没有上传服务器）。
 */
public class CrashApi {
	private static final String TAG = "crashsdk";

	private final File logDir;
	private final CustomInfo customInfo;
	private final VersionInfo versionInfo;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private boolean foreground = false;
	private boolean mainProcess = false;
	private boolean newInstall = false;
	private int logCount = 0;
	// 同一毫秒内生成的日志靠序号区分，不互相覆盖
	private static int logSeq = 0;

	private CrashApi(Context context, CustomInfo customInfo, VersionInfo versionInfo) {
		this.customInfo = customInfo;
		this.versionInfo = versionInfo;
		this.logDir = new File(context.getFilesDir(), customInfo.mCrashLogsFolderName);
	}

	public static CrashApi createInstance(Context context, CustomInfo customInfo, VersionInfo versionInfo,
			Object callback, String uploadUrl, boolean enableJava, boolean enableNative, boolean debugSnapshot) {
		return new CrashApi(context, customInfo, versionInfo);
	}

	public void setNewInstall() {
		newInstall = true;
	}

	public void setMainProcess() {
		mainProcess = true;
	}

	public void setForeground(boolean fg) {
		foreground = fg;
	}

	public void addHeaderInfo(String key, String value) {
		headers.put(key, value);
	}

	public void crashSoLoaded() {
		Log.d(TAG, "crash so loaded");
	}

	public void registerThreadToNativeLog(String threadName) {
		Log.d(TAG, "register thread: " + threadName);
	}

	public void uploadCrashLogs() {
		Log.d(TAG, "no upload server, pending logs: " + logCount);
	}

	public void onExit() {
		Log.d(TAG, "exit");
	}

	public void reportCrashStats() {
		Log.i(TAG, "crash logs: " + logCount);
	}

	public void resetCrashStats() {
		logCount = 0;
	}

	/**
	 * 生成自定义日志文件
	 */
	public void generateCustomLog(StringBuffer log, String category, boolean includeHeader,
			boolean includeLogcat, boolean upload) {
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append("version: ").append(versionInfo.mVersion).append(' ').append(versionInfo.mSubVersion)
					.append(' ').append(versionInfo.mBuildSeq).append('\n');
			sb.append("foreground: ").append(foreground).append(", main process: ").append(mainProcess)
					.append(", new install: ").append(newInstall).append('\n');
			for (Map.Entry<String, String> header : headers.entrySet()) {
				sb.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
			}
		}
		sb.append(log);
		logDir.mkdirs();
		File file = new File(logDir, customInfo.mCrashLogPrefix + "_" + category + "_"
				+ System.currentTimeMillis() + "_" + (++logSeq) + ".log");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(sb.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			logCount++;
		} catch (IOException e) {
			Log.w(TAG, "custom log failed: " + e);
		}
	}
}
