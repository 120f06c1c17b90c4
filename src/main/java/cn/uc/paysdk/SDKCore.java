/*
 * Provides the pay SDK's static front. initSDK fills CommonVars from the intent's extras and
 * checks that DexLoader can create modules. pay finds the module dispatcher for PAY and routes its
 * result through the shared SdkListener. exitSDK tears DexLoader down. pay needs modules loaded by
 * initSDK and otherwise fails with 5010.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.utils.SDKLog;

/**
 * 支付SDK对外接口：初始化、支付、退出
 */
public class SDKCore {
	private static final String CLASS_NAME = "SDKCore";

	/**
	 * 初始化支付SDK：准备公共变量并加载模块
	 */
	public static void initSDK(Activity activity, Intent intent, SDKCallbackListener listener) {
		// Missing extras are replaced by an empty Bundle, so initVars always receives one.
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		SDKError error = CommonVars.initVars(activity, extras);
		// Module loading is tried only when the variables set up without error; a null creator
		// becomes error 5020.
		if (error == null && DexLoader.getInstance().creator() == null) {
			error = new SDKError("支付模块加载失败!", 5020);
		}
		if (error != null) {
			SDKLog.e(CLASS_NAME, "初始化失败:" + error.getMessage());
			listener.onErrorResponse(error);
		} else {
			SDKLog.d(CLASS_NAME, "初始化成功");
			// Success is reported as status 0 with Response type 100 and message "init".
			listener.onSuccessful(0, new Response(100, "init"));
		}
	}

	/**
	 * 支付，订单信息在intent的extras中，结果由模块经SdkListener回调
	 */
	public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
		IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(Commands.PAY);
		if (dispatcher == null) {
			listener.onErrorResponse(new SDKError("支付SDK未初始化!", 5010));
			return;
		}
		// The listener is registered before invoking because the module reports through
		// SdkListener rather than directly. A second pay started before the first answers replaces
		// the first listener.
		SdkListener.getSdkListener().setCurrent(listener);
		dispatcher.invoke(Commands.PAY, activity, intent);
	}

	/**
	 * 退出支付SDK，释放模块
	 */
	public static void exitSDK(Activity activity) {
		DexLoader.destroy();
	}
}
