/*
 * Holds crash SDK settings as bare public fields; unset fields keep Java defaults: null, 0 or
 * false.
 */
package com.uc.crashsdk.export;

/**
 * 替身：UC崩溃SDK（crashsdk）的定制参数，只含CrashReporter设置的字段。
 */
public class CustomInfo {
	public String mCrashLogPrefix;
	public String mTagFilesFolderName;
	public String mCrashLogsFolderName;
	public int mMaxCrashLogFilesCount;
	public int mMaxJavaLogcatLineCount;
	public int mMaxNativeLogcatLineCount;
	public int mMaxUnexpLogcatLineCount;
	public String mJavaCrashLogFileName;
	public String mNativeCrashLogFileName;
	public String mUnexpCrashLogFileName;
	public int mUnexpDelayMillSeconds;
	public boolean mUnexpOnlyAnr;
	public boolean mUploadUcebuCrashLog;
	public boolean mCopyCrashLogToSdcard;
	public boolean mZipLog;
	public String mZippedLogExtension;
	public long mLogMaxBytesLimit;
	public long mLogMaxUploadBytesLimit;
	public long mMaxUploadBytesPerDay;
	public boolean mOverrideLibcMalloc;
	public boolean mModifyAbortCode;
	public int mCrashRestartInterval;
	public boolean mIsUsedByUCM;
	public boolean mDebugCrashSDK;
	public boolean mEncryptLog;
	public String mEncryptedLogExtension;
}
