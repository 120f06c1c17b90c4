package com.talveto.component.ads;

/**
 * 广告结果回调
 */
public interface IAdsCallback {

	/**
	 * @param success 是否播放完成（可发放奖励）
	 * @param msg 结果信息
	 * @param extra 附加信息
	 */
	void callback(boolean success, String msg, String extra);
}
