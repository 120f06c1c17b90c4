/*
 * Acts as one process-wide relay. pay stores the caller's listener in current, and module results
 * are forwarded to it; results that arrive while current is null are dropped.
 */
package cn.uc.paysdk;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * 模块统一上报结果的监听器，把结果转交给当前进行中调用的监听器
 */
public class SdkListener implements SDKCallbackListener {
	private static final SdkListener sdkListener = new SdkListener();

	private SDKCallbackListener current;

	public static SdkListener getSdkListener() {
		return sdkListener;
	}

	/** 设置当前进行中调用的监听器 */
	void setCurrent(SDKCallbackListener listener) {
		// Replaces any earlier listener, so only the most recent caller receives later results.
		current = listener;
	}

	@Override
	public void onSuccessful(int status, Response response) {
		if (current != null) {
			current.onSuccessful(status, response);
		}
	}

	@Override
	public void onErrorResponse(SDKError error) {
		if (current != null) {
			current.onErrorResponse(error);
		}
	}
}
