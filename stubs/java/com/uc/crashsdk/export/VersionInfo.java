/*
 * Plain holder of three version strings, each null until set.
 */
package com.uc.crashsdk.export;

/**
 * 替身：UC崩溃SDK（crashsdk）的版本信息。
 */
public class VersionInfo {
	public String mVersion;
	public String mSubVersion;
	public String mBuildSeq;
}
