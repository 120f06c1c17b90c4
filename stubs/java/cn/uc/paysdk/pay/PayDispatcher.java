package cn.uc.paysdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.Map;

/**
 * 替身：UC支付模块（stubs/assets/UCPaySDK/jars/ucpay.jar，entry.xml 的入口类），计费替身。
 * 不连接支付服务器：每笔订单都回答未支付；只有测试自己调用 setPaid(true) 后才回答支付成功。
 */
public class PayDispatcher implements IDispatcher {
	private static final PayDispatcher instance = new PayDispatcher();
	private static boolean paid = false;

	private SdkListener listener;
	private Bundle lastOrder;

	public static PayDispatcher getInstance() {
		return instance;
	}

	/** 仅供测试：设置后续订单的支付结果 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** 最近一笔订单 */
	public Bundle getLastOrder() {
		return lastOrder;
	}

	@Override
	public void register(Context context, String version, SdkListener sdkListener, Map<Commands, IDispatcher> dispatchers) {
		listener = sdkListener;
	}

	@Override
	public void invoke(Commands command, Activity activity, Intent intent) {
		lastOrder = intent.getExtras();
		if (paid) {
			listener.onSuccessful(0, new Response(101, "支付成功"));
		} else {
			listener.onErrorResponse(new SDKError("未支付", 5001));
		}
	}
}
