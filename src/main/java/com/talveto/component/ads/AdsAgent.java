/*
 * Holds, as a singleton, the video ad implementation that a plugin installs through initVideo.
 * showVideo hands the callback to that implementation, or reports failure with empty strings when
 * none is installed.
 */
package com.talveto.component.ads;

/**
 * 广告代理：保存广告插件注册的视频广告实现，供游戏调用
 */
public class AdsAgent {
	private static final AdsAgent instance = new AdsAgent();

	private IAdsSpi videoSpi = null;

	public static AdsAgent getInstance() {
		return instance;
	}

	public void initVideo(IAdsSpi spi) {
		videoSpi = spi;
	}

	/** 游戏调用：播放激励视频，没有视频广告插件时回调失败 */
	public void showVideo(IAdsCallback cb) {
		if (videoSpi == null) {
			cb.callback(false, "", "");
		} else {
			videoSpi.showAds(cb);
		}
	}
}
