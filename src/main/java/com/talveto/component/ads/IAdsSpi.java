/*
 * Ad provider contract; the show, push and reward-check calls report results through an
 * IAdsCallback.
 */
package com.talveto.component.ads;

/**
 * 广告接口
 */
public interface IAdsSpi {

	void init();

	/** 播放激励视频 */
	void showAds(IAdsCallback cb);

	void showPush(IAdsCallback cb);

	void checkRewards(IAdsCallback cb);
}
