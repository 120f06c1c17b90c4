/*
 * Wraps the crash SDK's CrashApi. init creates one shared CrashApi only when remote configuration
 * marks this SDK as the crash collector, and configures it from the fixed settings built here.
 * Every other method does nothing while that instance is null: before init, when init declined, or
 * after onExit clears it. initNativeCrash works only after init; it loads the breakpad library and
 * fills the header fields that setGameId later updates.
 */
package cn.uc.gamesdk.sa.crash;

import android.content.Context;

import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.util.RemoteConfig;
import cn.uc.gamesdk.sa.util.StatConstants;

import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;

import java.io.File;

import org.json.JSONObject;

public class CrashReporter {
	protected static final String TAG = "crashsdk";
	
	public static final String CRASH_LOG_PREFIX = "ucgamesasdk";
	public static final String CRASH_LOG_FOLDER = "crash";
	private static final String UPLOAD_URL = "http://upload.example:8012/upload";
	
	public static final boolean ENABLE_CRASH_HANDLING = true;
	public static final boolean ENABLE_NATIVE_HANDLING = true;
	
	private static String buildSeq = "170619210214";
	
	public static boolean sDebugMode = false;
	/**
	 * Copied once when the class initializes, so later changes to sDebugMode do not change it.
	 */
	public static final boolean sDebugSnapshot = sDebugMode;
	
	private static CrashApi crashApi = null;
	private static boolean sDebugOutput = false;
	
	private static String sdkVersion = "";
	private static String packageName = "";
	
	private static final String GAME_ID = "extra";
	private static final String PKG_NAME = "extra1";
	
	public static void init(Context context, String sdkVersion, JSONObject debugConfig) {
		if (!isCrashCollector(context)) {
			ShellLog.debug(TAG, "initialize", "初始化CrashSDK，失败，当前CrashCollector不是SDK");
			
			return;
		}
		
		// These statics are set before createInstance because buildVersionInfo reads sdkVersion
		// and buildCustomInfo reads sDebugOutput.
		CrashReporter.sdkVersion = sdkVersion;
		CrashReporter.packageName = context.getPackageName();
		
		CrashReporter.sDebugOutput = false;
		
		crashApi = CrashApi.createInstance(context, buildCustomInfo(), buildVersionInfo(), null, UPLOAD_URL, 
				ENABLE_CRASH_HANDLING, ENABLE_NATIVE_HANDLING, sDebugSnapshot);
		
		ShellLog.debug("UCGameSdk", "initialize", "初始化CrashSDK.成功！");
	}
	
	public static void setNewInstall() {
		if (crashApi != null) {
			crashApi.setNewInstall();
		}
	}
	
	public static void uploadPendingLogs() {
		if (crashApi != null) {
			ShellLog.debug("UCGameSdk", "init", "初始化后立即检查crashlog上传.");
					
			crashApi.uploadCrashLogs();
		}
	}
	
	public static void setForeground(boolean fg) {
		if (crashApi != null) {
			crashApi.setForeground(fg);
		}
	}
	
	public static void onExit() {
		if (crashApi != null) {
			ShellLog.debug("UCGameSdk", "init", "CrashSDK退出.");
			
			crashApi.onExit();
			// Clearing the instance turns every later call into a no-op until init runs again.
			crashApi = null;
		}
	}
	
	public static void registerThreadToNativeLog(String threadName) {
		if (crashApi != null) {
			crashApi.registerThreadToNativeLog(threadName);
		}
	}

	public static void initNativeCrash(String libDirPath, boolean newInstall) {
		if (crashApi != null) {
			boolean useExternalBreakpadSo = true;

			if (useExternalBreakpadSo) {
				loadBreakpadLibrary(libDirPath);
				crashApi.crashSoLoaded();
				registerThreadToNativeLog(null);
			}
			crashApi.setMainProcess();
			crashApi.setForeground(true);
			if (newInstall) {
				crashApi.setNewInstall();
			}
			crashApi.addHeaderInfo("AC Mode", "Software");
			crashApi.addHeaderInfo("country", "CN");
			// The game id header starts empty here; setGameId writes the real id under the same
			// key.
			crashApi.addHeaderInfo(GAME_ID, "");
			crashApi.addHeaderInfo(PKG_NAME, packageName);
		}
	}
	
	public static void setGameId(String gameId) {
		if (crashApi != null) {
			ShellLog.debug("UCGameSdk", "init", "为CrashSDK设置gameid.");
					
			crashApi.addHeaderInfo(GAME_ID, gameId);
		}
	}
	
	public static void addCustomLog(String logStr) {
		if (crashApi != null) {
			boolean includeHeader = true;
			boolean includeDalvikLogcat = true;
			boolean upload = false;
			// The text becomes a log of type "custom" that includes the header and Dalvik logcat,
			// and is generated without being uploaded.
			crashApi.generateCustomLog(new StringBuffer(logStr), 
					"custom", 
					includeHeader,
					includeDalvikLogcat,
					upload);
		}
	}
	
	public static void reportCrashStats() {
		if (crashApi != null) {
			crashApi.reportCrashStats();
		}
	}
	
	public static void resetCrashStats() {
		if (crashApi != null) {
			crashApi.resetCrashStats();
		}
	}
	
	// 优先加载指定目录下的breakpad库，不存在时从系统库路径加载
	private static void loadBreakpadLibrary(String soPath) {
		// soPath is joined without a separator, so it must end with one; for example,
		// /data/app/lib/ gives /data/app/lib/libbreakpad.so. If that file is absent,
		// libbreakpad.so is loaded from the system library search path.
		String breakpadFile = soPath + "libbreakpad.so";
		File file = new File(breakpadFile);
		if (file.exists()) {
			System.load(breakpadFile);
		} else {
			System.loadLibrary("breakpad");
		}
	}
	
	private static CustomInfo buildCustomInfo() {
		CustomInfo customInfo = new CustomInfo();

		customInfo.mCrashLogPrefix = CRASH_LOG_PREFIX;
		customInfo.mTagFilesFolderName = CRASH_LOG_PREFIX;
		customInfo.mCrashLogsFolderName = CRASH_LOG_FOLDER;
		customInfo.mMaxCrashLogFilesCount = 100;
		
		customInfo.mMaxJavaLogcatLineCount = 1500;
		customInfo.mMaxNativeLogcatLineCount = 3000;
		customInfo.mMaxUnexpLogcatLineCount = 1000;
		
		customInfo.mJavaCrashLogFileName = generateLogFileName(16);
		customInfo.mNativeCrashLogFileName = generateLogFileName(1);
		customInfo.mUnexpCrashLogFileName = generateLogFileName(0x100);
		
		// 60000 ms is a 60 second delay; mUnexpOnlyAnr is true unless sDebugMode is on.
		customInfo.mUnexpDelayMillSeconds = 60000;
		customInfo.mUnexpOnlyAnr = !sDebugMode;
		
		customInfo.mUploadUcebuCrashLog = true;
		customInfo.mCopyCrashLogToSdcard = sDebugOutput;
		
		customInfo.mZipLog = true;
		customInfo.mZippedLogExtension = ".gz";
		
		// With debug output off, the limits are 3 * 512 * 1024 = 1,572,864 bytes per log, 800 *
		// 1024 = 819,200 bytes per upload and 3 * 1024 * 1024 = 3,145,728 bytes per day. Debug
		// output sets all three to -1, but init always sets sDebugOutput to false before this
		// runs.
		customInfo.mLogMaxBytesLimit = sDebugOutput ? (-1) : (3 * 512 * 1024);
		customInfo.mLogMaxUploadBytesLimit = sDebugOutput ? (-1) : (800 * 1024);
		customInfo.mMaxUploadBytesPerDay = sDebugOutput ? (-1) : (3 * 1024 * 1024);

		customInfo.mOverrideLibcMalloc = sDebugMode;
		customInfo.mModifyAbortCode = true;
		
		customInfo.mCrashRestartInterval = -1;
		customInfo.mIsUsedByUCM = false;
		
		customInfo.mDebugCrashSDK = sDebugOutput;
		
		customInfo.mEncryptLog = true;
		customInfo.mEncryptedLogExtension = ".jm";

		return customInfo;
	}
	
	private static VersionInfo buildVersionInfo() {
		VersionInfo versionInfo = new VersionInfo();

		// sdkVersion is whatever init stored just before this call.
		versionInfo.mVersion = sdkVersion;
		versionInfo.mSubVersion = "release";
		versionInfo.mBuildSeq = buildSeq;

		return versionInfo;
	}

	private static String generateLogFileName(int type) {
		if (true) {
			return null;
		}
		return CRASH_LOG_PREFIX + "_" + String.valueOf(type) + "_" + String.valueOf(System.currentTimeMillis()) + ".txt";
	}
	
	private static boolean isCrashCollector(Context context) {
		// The remote flag falls back to STATE_DEFAULT when unset; only STATE_ACTIVE enables crash
		// reporting.
		int collectorFlag = RemoteConfig.get(StatConstants.CRASH_COLLECTOR_PACKAGE, StatConstants.STATE_DEFAULT);
		return collectorFlag == StatConstants.STATE_ACTIVE;
	}
}
