package com.md.videosdkshell;

import android.app.Activity;

import com.md.listener.OnPlayListenner;

/**
 * 替身：米迪(Midie)视频广告SDK，不拉取也不播放真实广告。
 * init 之后、unInit 之前可播放，播放即完成。
 */
public class VideoSdk {
	private static boolean initialized = false;

	public static void init(Activity activity) {
		initialized = activity != null;
	}

	public static void unInit(Activity activity) {
		initialized = false;
	}

	public static Boolean isCanPlay() {
		return initialized;
	}

	public static void playStimulateVideo(boolean muted, OnPlayListenner listener) {
		if (initialized) {
			listener.onPlayFinish();
		} else {
			listener.onPlayFail("not initialized");
		}
	}
}
