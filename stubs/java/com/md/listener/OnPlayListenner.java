package com.md.listener;

/**
 * 替身：米迪(Midie)视频广告SDK的播放回调。
 */
public interface OnPlayListenner {

	void onPlayFinish();

	void onPlayFail(String reason);

	void onDownloadAction();
}
